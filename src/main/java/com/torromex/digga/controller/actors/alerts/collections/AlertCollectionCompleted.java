/*
 * Shows a full-screen alert for a completed collection: a background fading in, a card with the
 * collection icon, a title, a description, a chest and an action button, plus falling confetti.
 * The constructor builds the parts that do not depend on the collection. updateView reads the
 * Collection from the alert info, fills in the icon and text, positions everything and starts the
 * slide-in animation. The action button spends the collection's parts and closes the alert.
 * Tapping the chest opens the reward preview for the collection's gift. The safe-area inset stored
 * by applySafeArea only affects layout done in later updateView calls.
 */
package com.torromex.digga.controller.actors.alerts.collections;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.collections.Collection;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.chestSpine.BaseChestSpine;
import com.torromex.digga.view.chestSpine.CommonChest;

import java.util.Locale;

public class AlertCollectionCompleted extends AlertController implements ISafeAreaSlave {
    private Group alertGroup;
    private Image alert;
    private Image icon;
    private Label completionLabel;
    private Label description;
    /**
     * Null until updateView runs; giftInfoClicked checks for this.
     */
    private Collection collection;
    private AssetManager assetManager;

    private SafeArea safeArea = SafeArea.NONE;

    public AlertCollectionCompleted(AlertContainerController container, AssetManager assetManager) {
        super(container);
        setSize(container.getWidth(), container.getHeight());

        this.assetManager = assetManager;

        createViews();
    }

    @Override
    protected void updateView() {
        // The caption drives two asset names: caption "Gems" gives the region
        // "collection_icon_gems" and the text key "ALERT_COLLECTIONS_COLLECTED_GEMS".
        // Locale.ENGLISH keeps the case mapping the same on every device locale (for example, no
        // Turkish dotless i).
        collection = (Collection) getAlert().alertInfo.get(AlertInfo.collection.key);

        final NinePatch patch = new NinePatch(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "button_buy_active_v2"));
        // The up and checked states use the plain patch, and the pressed state uses the same patch
        // tinted slightly darker.
        final TextButton.TextButtonStyle defStyle = new TextButton.TextButtonStyle(
                new NinePatchDrawable(patch),
                new NinePatchDrawable(patch).tint(new Color(0.95f, 0.95f, 0.95f, 1)),
                new NinePatchDrawable(patch),
                FontUtils.getInstance().get(FontUtils.Font.Bold));


        TextButton button = new TextButton(LocalizationManager.get("ALERT_COLLECTIONS_COLLECTED_ACTION"), defStyle);
        ScaleHelper.setSize(button, 240, 45);
        button.center();
        button.getLabelCell().padBottom(ScaleHelper.scale(2));

        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                onTakeButtonClick();
            }
        });

        // The button's bottom edge sits 40 scaled units above the group's bottom, inside the card,
        // which starts 20 units up.
        button.setPosition(getWidth() / 2f, ScaleHelper.scale(40), Align.bottom);
        alertGroup.addActor(button);


        // The card is lifted by the bottom safe-area inset, so applySafeArea must run before this
        // method for the inset to apply.
        alert.setPosition(getWidth() / 2f, ScaleHelper.scale(20) + safeArea.bottom, Align.bottom);
        icon.setDrawable(new TextureRegionDrawable(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, String.format("collection_icon_%s", collection.getCollectionData().getCaption().toLowerCase(Locale.ENGLISH)))));
        // The icon's bottom sits a third of its height below the card's top edge, so it overlaps
        // the card and sticks out above it.
        icon.setPosition(getWidth() / 2f, alert.getTop() - icon.getHeight() / 3, Align.bottom);

        completionLabel.setPosition(getWidth() / 2f, alert.getTop() - ScaleHelper.scale(42), Align.top);

        description.setText(LocalizationManager.get(String.format("ALERT_COLLECTIONS_COLLECTED_%s", collection.getCollectionData().getCaption().toUpperCase(Locale.ENGLISH))));
        // pack resizes the label to the new text, so the fixed wrap width is set again afterward,
        // before positioning.
        description.pack();
        description.setWidth(alert.getWidth() - ScaleHelper.scale(40));
        description.setPosition(getWidth() / 2f, completionLabel.getY() - ScaleHelper.scale(8), Align.top);

        Image confetti = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "confetti_big"));
        confetti.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(confetti, 327, 318);
        // Confetti starts just above the top edge. After 0.2 s it moves over 0.4 s until its top
        // edge meets the top of the alert, dropping into view with an overshoot.
        confetti.setPosition(getWidth() / 2f, getHeight(), Align.bottom);
        confetti.addAction(Actions.delay(0.2f, Actions.moveToAligned(getWidth() / 2f, getHeight(), Align.top, 0.4f, Interpolation.swingOut)));
        addActor(confetti);

        // Top-aligning at y 0 places the whole card group below the visible area. The sequence
        // below slides it up to (0, 0).
        alertGroup.setPosition(getWidth() / 2f, 0, Align.top);

        // Scale and rotation pivot on the icon's centre. Scale 0 hides the icon until the pop-in
        // starts after the slide finishes.
        icon.setOrigin(Align.center);
        icon.setScale(0);
        icon.setRotation(135);

        // The icon animation starts only once the 0.4 s slide ends: it scales to full size over
        // 0.6 s with an elastic bounce while turning from 135° back to 0 over 0.4 s.
        alertGroup.addAction(Actions.sequence(
                Actions.moveTo(0, 0, 0.4f, Interpolation.swingOut),
                Actions.run(() -> icon.addAction(Actions.parallel(
                        Actions.scaleTo(1, 1, 0.6f, Interpolation.elasticOut),
                        Actions.rotateTo(0, 0.4f, Interpolation.swingOut)
                )))));
    }

    @Override
    protected void startWork() {
        super.startWork();

        Gdx.input.setOnscreenKeyboardVisible(false);
        GlobalEventBus.sendEvent(1002);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Hides the on-screen keyboard on every frame, once right away and once more on the next
        // pass of the application loop through postRunnable.
        Gdx.app.postRunnable(() -> Gdx.input.setOnscreenKeyboardVisible(false));
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
    }

    private void onTakeButtonClick() {
        // Parts are spent before closing, so the collection manager sees the spend while this
        // alert still holds the collection.
        CoreManager.getInstance().getCollectionsManager().spendParts(collection);
        closeRequest();
    }

    private void createViews() {
        createBg();

        alertGroup = new Group();
        alertGroup.setSize(getWidth(), getHeight());
        addActor(alertGroup);

        // The card is 40 scaled units narrower than the alert and 327 scaled units tall.
        // Description and button widths derive from its width.
        alert = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r8"));
        alert.setWidth(getWidth() - ScaleHelper.scale(40));
        alert.setHeight(ScaleHelper.scale(327));
        alertGroup.addActor(alert);

        icon = new Image();
        ScaleHelper.setSize(icon, 96, 96);
        alertGroup.addActor(icon);

        Color brown = new Color(0x4A4646FF);
        completionLabel = new Label(LocalizationManager.get("ALERT_COLLECTIONS_COLLECTED_TITLE"), new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Bold), brown));
        ScaleHelper.setFontScale(completionLabel, 25);
        completionLabel.pack();
        completionLabel.setAlignment(Align.center);
        alertGroup.addActor(completionLabel);

        // The text is empty until updateView supplies the collection-specific description.
        description = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), brown));
        description.setAlignment(Align.center);
        description.setWrap(true);
        description.setWidth(alert.getWidth() - ScaleHelper.scale(40));
        ScaleHelper.setFontScale(description, 14);
        alertGroup.addActor(description);

        createChestWithInfoBtn();
    }

    private void createChestWithInfoBtn() {
        Group chest = new Group();
        chest.setSize(ScaleHelper.scale(100), ScaleHelper.scale(94));
        // The chest group sits 95 scaled units above the group's bottom, between the button and
        // the description.
        chest.setPosition(getWidth() / 2f, ScaleHelper.scale(95), Align.bottom);
        BaseChestSpine chestSpine = new CommonChest(assetManager, CommonChest.Type.RARE);
        chestSpine.setScale(0.37f);
        chestSpine.setPosition(chest.getWidth() / 2f, 0, Align.bottom);
        chest.addActor(chestSpine);

        Image questionIcon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "question_icon"));
        ScaleHelper.setSize(questionIcon, 14, 14);
        questionIcon.setColor(new Color(0xEDDFC3FF));

        // The question mark is anchored by its top-right corner, inset 10 by 8 units from the
        // chest group's top-right corner.
        questionIcon.setPosition(chest.getWidth() - ScaleHelper.scale(10), chest.getHeight() - ScaleHelper.scale(8), Align.right | Align.top);
        chest.addActor(questionIcon);

        alertGroup.addActor(chest);

        // Making the whole group touchable lets a tap anywhere in the 100×94 area, spine or icon,
        // open the gift info.
        chest.setTouchable(Touchable.enabled);
        chest.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                giftInfoClicked();
            }
        });
    }

    private void giftInfoClicked() {
        if (collection == null) {
            return;
        }

        // Opens the reward preview for the collection's gift on top of this alert.
        CoreManager.getInstance().getAlertManager()
                .showRewardContentAlert(collection.getCollectionData().getGift(), CommonChest.Type.GREAT, null);
    }

    private void createBg() {
        // The background is fully transparent at first and fades to 95% opacity over 0.2 s. The
        // alpha is cleared after setColor because setColor copies the colour's alpha of 1.
        Image bg = new Image(TextureHelper.singleWhiteTexture());
        bg.setColor(new Color(0x312C26FF));
        bg.getColor().a = 0.0f;
        bg.setFillParent(true);

        addActor(bg);

        bg.addAction(Actions.alpha(0.95f, 0.2f));
    }

}
