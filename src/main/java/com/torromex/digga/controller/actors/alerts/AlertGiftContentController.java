/*
 * Builds a full-screen gift alert with a translucent backdrop, a titled area of icons for each
 * reward kind a gift holds, a chest image over a spinning shine, and a top-left close button. The
 * constructor sizes the alert to its parent and builds every view once. updateView later reads the
 * gift, a close callback and the chest drawable from the alert's info map, and lays the reward
 * icons out in centered rows. Closing runs the stored callback after the base close logic, and
 * safe-area insets move the close button.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.game.entities.Gift;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AlertGiftContentController extends AlertController implements ISafeAreaSlave {

    /**
     * Unscaled band kept free at the top of the reward area for its heading label; the first icon
     * row starts this far below the area's top edge.
     */
    private static final float CONTENT_GROUP_TOP_OFFSET = 38f;
    /**
     * Unscaled edge length of the square box each reward icon is fitted into.
     */
    private static final float ICON_SIZE = 38f;

    private AssetManager assetManager;

    private Gift gift;

    private Image chest;
    /**
     * Callback taken from the alert info in updateView and run when the alert closes.
     */
    private Runnable closeAction;

    private TintFixedSizeButton closeButton;
    private Group rewardContentGroup;
    /**
     * Starts as SafeArea.NONE, so any layout done during construction uses zero insets until
     * applySafeArea replaces it.
     */
    private SafeArea safeArea = SafeArea.NONE;

    public AlertGiftContentController(AlertContainerController parent, AssetManager assetManager) {
        super(parent);

        // The size must be set before createViews, because every view is placed relative to this
        // actor's width and height.
        setSize(parent.getWidth(), parent.getHeight());

        this.assetManager = assetManager;
        createViews();
    }

    /**
     * Stores the insets and moves only the close button, keeping a scaled margin of 10 inside the
     * top-left safe edge; the other views keep the positions they got in the constructor.
     */
    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;

        closeButton.setPosition(
                ScaleHelper.scale(10) + safeArea.left,
                getHeight() - ScaleHelper.scale(10) - safeArea.top,
                Align.topLeft);
    }

    /**
     * Pulls the gift, close callback and chest drawable out of the alert's info map by key, and
     * each cast assumes the key holds that type. A null gift yields no icons, because
     * createRewardViews returns an empty list for it.
     */
    @Override
    protected void updateView() {
        gift = (Gift) getAlert().alertInfo.get(AlertInfo.gift.key);
        closeAction = (Runnable) getAlert().alertInfo.get(AlertInfo.action.key);
        fillContent();

        chest.setDrawable((Drawable)getAlert().alertInfo.get(AlertInfo.image.key));
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        DelegateHelper.run(closeAction);
    }

    /**
     * Places icons left to right with a scaled padding of 18.5, and starts a new row once an
     * icon's right edge passes 95% of the area width. Each row is its own Group whose width is its
     * last icon's right edge, so anchoring it by its top center centers the row. Example at scale
     * 1 with a 252-wide area: icons span 0–38, 56.5–94.5, 113–151 and 169.5–207.5, and a fifth
     * would end at 264, above 239.4, so it opens a second row.
     */
    private void fillContent() {
        List<Actor> actors = createRewardViews(gift);
        // With no icons nothing is added, and the area shows only its heading label.
        if (actors.size() == 0)
            return;

        float padding = ScaleHelper.scale(18.5f);
        Group currentRow = new Group();
        // Tracks the y of the current row's top edge inside rewardContentGroup.
        float currentRowY = rewardContentGroup.getHeight() - ScaleHelper.scale(CONTENT_GROUP_TOP_OFFSET);
        float actorRight = 0;
        for (Actor actor : actors) {
            actor.setPosition(0, 0);
            // The first actor of a row sits at x 0, and each later one follows the previous right
            // edge plus padding.
            actor.setX(currentRow.hasChildren() ? actorRight + padding : 0);
            actorRight = actor.getX() + actor.getWidth();
            // When the row is full, commit it at the current y, move the next row's top to this
            // row's bottom minus padding, and restart this actor at x 0 in a fresh row.
            if (actorRight / rewardContentGroup.getWidth() > 0.95f) {
                currentRow.setPosition(rewardContentGroup.getWidth() / 2f, currentRowY, Align.top);
                // After setPosition with Align.top, getY returns the row's bottom edge.
                currentRowY = currentRow.getY() - padding;
                rewardContentGroup.addActor(currentRow);

                currentRow = new Group();
                actor.setX(0);
                actorRight = actor.getX() + actor.getWidth();
            }

            currentRow.addActor(actor);
            // Row height tracks the tallest actor so far, so the next row clears it.
            currentRow.setSize(actorRight, Math.max(currentRow.getHeight(), actor.getHeight()));
        }

        // The last row is never committed inside the loop, so it is added here.
        currentRow.setPosition(rewardContentGroup.getWidth() / 2f, currentRowY, Align.top);
        rewardContentGroup.addActor(currentRow);
    }

    /**
     * Returns one icon per reward kind the gift reports, in a fixed order: crystals, coins, block
     * removers, teleport, effects, craft part, pet parts, collection item, minerals. Effects add
     * one icon per entry in getEffects. A null gift gives an immutable empty list.
     */
    private List<Actor> createRewardViews(Gift gift) {
        if (gift == null)
            return Collections.emptyList();

        List<Actor> actors = new LinkedList<>();
        Image image;

        if (gift.hasCrystals()) {
            image = obtainIconImage();
            image.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(
                    assetManager,
                    TextureHelper.SpritePack.DEFAULT,
                    "icon_crystal_giant")));
            actors.add(image);
        }
        if (gift.hasCoins()) {
            image = obtainIconImage();
            image.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager,
                    TextureHelper.SpritePack.DEFAULT,
                    "icon_coin_giant")));
            actors.add(image);
        }
        if (gift.hasBlockRemovers()) {
            image = obtainIconImage();
            image.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager,
                    TextureHelper.SpritePack.DEFAULT,
                    "hammer_remover")));
            actors.add(image);
        }
        if (gift.hasTeleport()) {
            image = obtainIconImage();
            image.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager,
                    TextureHelper.SpritePack.DEFAULT,
                    "teleport_icon")));
            // Replaces the square icon box with a 48 by 36 box for this icon.
            image.setSize(48f, 36f);
            actors.add(image);
        }
        // Each effect adds its own icon, and all of them use the same region.
        if (gift.hasEffect()) {
            gift.getEffects();
            for (Effect ef : gift.getEffects()) {
                image = obtainIconImage();

                image.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager,
                        TextureHelper.SpritePack.DEFAULT,
                        "effect_mine_speed_x16_long_mini")));
                actors.add(image);
            }
        }
        if (gift.hasPartToCraft()) {
            image = obtainIconImage();
            image.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager,
                    TextureHelper.SpritePack.DEFAULT,
                    "free_blue_print")));
            actors.add(image);
        }
        if (gift.hasPetParts()) {
            image = obtainIconImage();
            image.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager,
                    TextureHelper.SpritePack.DEFAULT,
                    "daily_pet_part")));
            actors.add(image);
        }
        if (gift.hasCollectionInventory()) {
            image = obtainIconImage();
            image.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager,
                    TextureHelper.SpritePack.DEFAULT,
                    "daily_collection_item")));
            actors.add(image);
        }
        if (gift.hasMinerals()) {
            image = obtainIconImage();
            image.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager,
                    TextureHelper.SpritePack.DEFAULT,
                    "mineral",
                    3)));
            actors.add(image);
        }

        return actors;
    }

    /**
     * Creates an Image sized to the scaled icon box; Scaling.fit with center alignment keeps the
     * texture's aspect ratio inside that box.
     */
    private Image obtainIconImage() {
        Image image = new Image();
        ScaleHelper.setSize(image, ICON_SIZE, ICON_SIZE);
        image.setScaling(Scaling.fit);
        image.setAlign(Align.center);
        return image;
    }

    /**
     * Builds the static layout once, from the constructor. Children are added as backdrop, reward
     * area, shine, chest, then close button, so each later one draws on top of the earlier ones.
     */
    private void createViews() {
        Image background = new Image(TextureHelper.singleWhiteTexture());
        background.setFillParent(true);
        background.setColor(new Color(0x312c26ff));
        // Alpha is set after setColor, which leaves the backdrop 95% opaque.
        background.getColor().a = 0.95f;
        addActor(background);

        rewardContentGroup = new Group();
        // The reward area takes 70% of the width and 42% of the height, and fillContent reads
        // these sizes when it wraps rows.
        rewardContentGroup.setSize(
                getWidth() * 0.7f,
                getHeight() * 0.42f);

        Label label = new Label(
                LocalizationManager.get("GIFT_POSSIBLE_ITEMS"),
                new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), new Color(0xeddfc3ff))
        );
        ScaleHelper.setFontScale(label, 16f);
        label.pack();

        // The heading is centered on the top edge of the reward area, inside the band set by
        // CONTENT_GROUP_TOP_OFFSET.
        label.setPosition(rewardContentGroup.getWidth() / 2f, rewardContentGroup.getHeight(), Align.top);
        rewardContentGroup.addActor(label);

        // The area is anchored by its top center, a scaled 94 below the alert's top.
        rewardContentGroup.setPosition(getWidth() / 2f, getHeight() - ScaleHelper.scale(94), Align.top);

        addActor(rewardContentGroup);

        Image shine = new Image(TextureHelper.findRegion(
                assetManager,
                TextureHelper.SpritePack.DEFAULT,
                "landing_shine_bg"));
        ScaleHelper.setSize(shine, 280f, 280f);
        shine.getColor().a = 0.8f;
        shine.setOrigin(Align.center);
        // The origin is at the center so the shine spins in place, making a full turn every 3
        // seconds for as long as it exists.
        shine.addAction(Actions.forever(Actions.rotateBy(360f, 3f)));

        // safeArea is still SafeArea.NONE here because this runs from the constructor, so the
        // bottom inset is zero.
        shine.setPosition(getWidth() / 2f, ScaleHelper.scale(120) + safeArea.bottom, Align.center);
        addActor(shine);

        chest = new Image();
        ScaleHelper.setSize(chest, 180f, 180f);
        // The chest shares the shine's center, and its drawable is set later in updateView.
        chest.setPosition(shine.getX(Align.center), shine.getY(Align.center), Align.center);
        chest.setScaling(Scaling.fit);
        chest.setAlign(Align.center);
        addActor(chest);

        createCloseButton();
    }

    /**
     * Creates the close button top-left with a scaled margin of 10. A click plays the tap sound
     * and then calls closeRequest, which in turn runs the stored callback.
     */
    private void createCloseButton() {
        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(TextureHelper.findRegion(
                assetManager,
                TextureHelper.SpritePack.DEFAULT,
                "navigation_button_close")));
        ScaleHelper.setSize(closeButton, 55f, 55f);
        closeButton.setPosition(
                ScaleHelper.scale(10) + safeArea.left,
                getHeight() - ScaleHelper.scale(10) - safeArea.top,
                Align.topLeft);

        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                closeRequest();
            }
        });

        addActor(closeButton);
    }

}
