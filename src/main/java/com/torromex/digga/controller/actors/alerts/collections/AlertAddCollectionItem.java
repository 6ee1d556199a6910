/*
 * Shows a full-screen alert announcing a newly added collection item. The constructor sizes the
 * alert to its container and builds every actor once. The order in which actors are added sets the
 * drawing order: dimmed background, random stars, spinning shine, item, the two labels and the
 * confirm button. updateView then only swaps the item's picture for the InventoryItem taken from
 * the alert info, and the button closes the alert.
 */
package com.torromex.digga.controller.actors.alerts.collections;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.digga.model.collections.InventoryItem;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.view.collections.DirtInventoryItem;

public class AlertAddCollectionItem extends AlertController implements ISafeAreaSlave {

    /**
     * Palette for the decorative stars; Color(int) reads each int as RGBA8888.
     */
    private static final Color[] STAR_COLORS = {
            new Color(0xFDC006FF),
            new Color(0x67A4C3FF),
            new Color(0x86C461FF)
    };

    /**
     * Holds the last value passed to applySafeArea, starting as NONE.
     */
    private SafeArea safeArea = SafeArea.NONE;
    private AssetManager assetManager;
    private InventoryItem inventoryItem;
    private DirtInventoryItem item;

    /**
     * Constructor
     *
     * @param alertContainerController AlertContainerController
     * @param assetManager asset manager
     */
    public AlertAddCollectionItem(AlertContainerController alertContainerController, AssetManager assetManager) {
        super(alertContainerController);

        // Sizing has to come before createViews, which positions actors using getWidth() and
        // getHeight().
        setSize(alertContainerController.getWidth(), alertContainerController.getHeight());

        this.assetManager = assetManager;

        createViews();
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        this.safeArea = safeArea;
    }

    @Override
    protected void updateView() {
        this.inventoryItem = (InventoryItem) getAlert().alertInfo.get(AlertInfo.inventory.key);

        TextureAtlas collectionsAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // The region is looked up by name plus index, so an item with id 7 shows region
        // "collection_part" with index 7.
        item.setDrawable(
                new TextureRegionDrawable(collectionsAtlas.findRegion("collection_part", this.inventoryItem.getId())));
    }

    private void createViews() {
        createBg();
        createStars();
        createItemWithShine();

        Label.LabelStyle labelStyle = new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Bold), Color.WHITE);

        Label titleLabel = new Label(LocalizationManager.get("ALERT_COLLECTIONS_ADDED_TITLE"), labelStyle);
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontScale(ScaleHelper.scaleFont(25));
        // pack() sizes the label to its text first, so the aligned setPosition centres it on its
        // real width.
        titleLabel.pack();
        titleLabel.setPosition(getWidth() / 2.0f, ScaleHelper.scale(194), Align.bottom);
        addActor(titleLabel);

        Label.LabelStyle labelStyle2 = new Label.LabelStyle(
                FontUtils.getInstance().get(FontUtils.Font.Regular), new Color(0xBDB4ACFF));

        Label messageLabel = new Label(LocalizationManager.get("ALERT_COLLECTIONS_ADDED_SUBTITLE"), labelStyle2);
        messageLabel.setAlignment(Align.center);
        messageLabel.setFontScale(ScaleHelper.scaleFont(14));
        messageLabel.pack();
        // The title was placed by its bottom edge, so getY() is that edge, and the message's top
        // sits 10 scaled units below it.
        messageLabel.setPosition(getWidth() / 2.0f, titleLabel.getY() - ScaleHelper.scale(10), Align.top);

        addActor(messageLabel);

        createButton(assetManager);
    }

    private void createItemWithShine() {
        Image shineBg = new Image(TextureHelper.findRegion(this.assetManager, TextureHelper.SpritePack.DEFAULT, "landing_shine_bg"));
        // Made untouchable so the large shine never takes input from the actors around it.
        shineBg.setTouchable(Touchable.disabled);
        ScaleHelper.setSize(shineBg, 241, 241);

        // Rotates by -180 degrees every 5 seconds forever; with the origin centred below, it spins
        // in place.
        RepeatAction action = Actions.forever(Actions.rotateBy(-180, 5f));
        shineBg.addAction(action);
        shineBg.setOrigin(Align.center);
        shineBg.getColor().a = 0.35f;

        item = new DirtInventoryItem(ScaleHelper.scale(96), ScaleHelper.scale(96));
        item.setPosition(getWidth() / 2.0f, ScaleHelper.scale(316), Align.bottom);

        // Centred on the item's centre, and added before the item so it draws behind it.
        shineBg.setPosition(item.getX(Align.center), item.getY(Align.center), Align.center);

        addActor(shineBg);
        addActor(item);
    }

    private void createButton(AssetManager assetManager) {
        NinePatch ninePatch = new NinePatch(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "button_buy_active_v2"));

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(
                new NinePatchDrawable(ninePatch),
                new NinePatchDrawable(ninePatch).tint(new Color(0.95f, 0.95f, 0.95f, 1f)),
                new NinePatchDrawable(ninePatch),
                FontUtils.getInstance().get(FontUtils.Font.Bold)
        );
        TextButton confirmButton = new TextButton(LocalizationManager.get("ALERT_COLLECTIONS_ADDED_BUTTON"), buttonStyle);
        ScaleHelper.setSize(confirmButton, 240, 45);

        confirmButton.center();
        confirmButton.getLabelCell().padBottom(ScaleHelper.scale(2));

        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onButtonClick();
            }
        });
        confirmButton.setPosition(getWidth() / 2.0f, ScaleHelper.scale(25), Align.bottom);

        addActor(confirmButton);
    }

    private void onButtonClick() {
        this.closeRequest();
    }

    private void createBg() {
        Image bgImage = new Image(TextureHelper.fromColor(new Color(0x312C26FF)));
        bgImage.getColor().a = 0.95f;
        // Stretches to fill the parent, so it covers the whole alert behind every other actor.
        bgImage.setFillParent(true);

        addActor(bgImage);
    }

    private void createStars() {
        TextureRegion starTexture = TextureHelper.findRegion(this.assetManager, TextureHelper.SpritePack.DEFAULT, "simple_star");

        // Twenty stars. MathUtils.random with int bounds is inclusive, so the colour index runs
        // from 0 to 2, the size from 6 to 16 before scaling and the rotation from 0 to 45 degrees.
        for (int i = 0; i < 20; ++i) {
            Image img = new Image(starTexture);
            img.setColor(STAR_COLORS[MathUtils.random(STAR_COLORS.length - 1)]);

            float size = MathUtils.random(6, 16);
            ScaleHelper.setSize(img, size, size);

            img.setOrigin(Align.center);
            img.setRotation(MathUtils.random(45));

            // The random point sets each star's bottom-left corner anywhere inside the alert, so
            // stars near the right or top edge can extend past it.
            float x = (float) Math.random() * getWidth();
            float y = (float) Math.random() * getHeight();
            img.setPosition(x, y);

            addActor(img);
        }
    }
}
