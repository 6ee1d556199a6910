/*
 * Builds the warehouse panel of the shop: a background image, an upgrade button, a pill showing
 * the digger's Container stat and a red badge counting available Container recipes. The
 * constructor reads the current digger from the core game state and builds the actors in a fixed
 * order. It then subscribes to the digger's changed event, so both readouts refresh through
 * updateViews. Clicking upgrade goes back to the owning WarehouseShopController to open the
 * Container parts shop, and dispose ends the subscription.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.warehouse;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.DiggerHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.parts.PartKind;
import com.torromex.digga.model.localization.LocalizationManager;

import rx.Subscription;

/**
 * Keeps a reference to the shop controller only to forward upgrade clicks to it.
 */
class WarehouseUpgradeController extends Group implements Disposable {

    private WarehouseShopController shopController;
    /**
     * Read once at construction; both readouts and the change subscription use this instance.
     */
    private Digger digger;
    /**
     * Kept so dispose can unsubscribe; it is set to null once dispose has run.
     */
    private Subscription diggerChangedSubscription;

    private Image levelBackground;
    private Label levelLabel;

    private Image partsBackground;
    private Label partsLabel;

    WarehouseUpgradeController(WarehouseShopController shopController, float width, float height, AssetManager assetManager) {
        setSize(width, height);
        this.shopController = shopController;
        this.digger = CoreManager.getInstance().getGameManager().getState().getDigger();

        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        createBackground(atlas);
        createUpgradeButton(atlas);
        // createLevelLabel must run before createAvailablePartsContainer, because updatePartsViews
        // places the badge from levelBackground's right edge, and levelBackground would still be
        // null otherwise.
        createLevelLabel(atlas);
        createAvailablePartsContainer(atlas);

        // Subscribed last, so the first change event finds every label and background already
        // built.
        diggerChangedSubscription = digger.getChangedEvent().subscribe((el) -> {
            updateViews();
        });
    }

    private void createBackground(TextureAtlas atlas) {
        Image image = new Image(atlas.findRegion("warehouse"));
        image.setSize(getWidth(), getHeight());
        ScaleHelper.setPosition(image, 0, 15);
        addActor(image);
    }

    private void createUpgradeButton(TextureAtlas atlas) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);

        NinePatch ninePatch = new NinePatch(atlas.findRegion("button_red"), 12, 12, 12, 12);
        // The scale comes from the scaled 37-unit target height and the patch's total height, and
        // it is applied to both axes so the 12-pixel borders keep their proportions.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(37), ninePatch.getTotalHeight());
        ninePatch.scale(scale, scale);

        NinePatchDrawable drawable = new NinePatchDrawable(ninePatch);
        style.up = drawable;
        // The pressed state reuses the same nine-patch with a grey tint, which darkens it.
        style.down = drawable.tint(new Color(0x999999ff));

        TextButton upgradeButton = new TextButton(LocalizationManager.get("WAREHOUSE_UPGRADE_BUTTON"), style);
        upgradeButton.getLabel().setFontScale(ScaleHelper.scaleFont(16));
        upgradeButton.getLabel().pack();
        upgradeButton.pack();
        // Anchored by its bottom-right corner, 10 scaled units in from the right edge and 27 up.
        upgradeButton.setPosition(getWidth() - ScaleHelper.scale(10), ScaleHelper.scale(27), Align.bottomRight);
        upgradeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                // Forwards the upgrade to the shop controller, which is asked to open the parts
                // shop for Container parts.
                shopController.openPartsShopRequest(PartKind.Container);
            }
        });

        addActor(upgradeButton);
    }

    private void createLevelLabel(TextureAtlas atlas) {
        // Only the left and right borders are split, 24 each, so the pill stretches horizontally
        // while its height only scales.
        NinePatch ninePatch = new NinePatch(atlas.findRegion("warehouse_count_bg"), 24, 24, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(21), ninePatch.getTotalHeight());
        ninePatch.scale(scale, scale);
        NinePatchDrawable bgDrawable = new NinePatchDrawable(ninePatch);
        levelBackground = new Image(bgDrawable);
        ScaleHelper.setActorScaledHeight(levelBackground, 21);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        // Starts with no text; updateLevelViews fills it before the constructor returns.
        levelLabel = new Label(null, style);
        levelLabel.setFontScale(ScaleHelper.scaleFont(10));
        levelLabel.pack();

        addActor(levelBackground);
        addActor(levelLabel);

        updateLevelViews();
    }

    private void createAvailablePartsContainer(TextureAtlas atlas) {
        NinePatch ninePatch = new NinePatch(atlas.findRegion("red_dot_bg"), 20, 20, 20, 20);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(21), ninePatch.getTotalHeight());
        ninePatch.scale(scale, scale);
        NinePatchDrawable bgDrawable = new NinePatchDrawable(ninePatch);
        partsBackground = new Image(bgDrawable);
        ScaleHelper.setActorScaledHeight(partsBackground, 21);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        partsLabel = new Label(null, style);
        partsLabel.setFontScale(ScaleHelper.scaleFont(10));
        partsLabel.pack();

        addActor(partsBackground);
        addActor(partsLabel);

        updatePartsViews();
    }

    void updateViews() {
        updateLevelViews();
        updatePartsViews();
    }

    private void updateLevelViews() {
        // The text is the digger's Container stat. pack resizes the label to fit it before its
        // width is used below.
        levelLabel.setText(digger.getPartStatText(PartKind.Container));
        levelLabel.pack();
        levelLabel.setPosition(getWidth() / 2 - ScaleHelper.scale(40), ScaleHelper.scale(37));
        // The background runs 10 scaled units past the label on each side, vertically centred on
        // it. For example, a 30-wide label gives a 50-wide pill that starts 10 to the left of the
        // label.
        levelBackground.setWidth(levelLabel.getWidth() + ScaleHelper.scale(20));
        levelBackground.setPosition(levelLabel.getX() - ScaleHelper.scale(10), levelLabel.getY(Align.center), Align.left);
    }

    private void updatePartsViews() {
        // Recomputed on every update from the game and shop managers, so the badge follows both
        // the digger and the shop state.
        int availablePartsCount = DiggerHelper.getAvailableRecipesCount(
                CoreManager.getInstance().getGameManager(),
                CoreManager.getInstance().getShopManager(),
                PartKind.Container
        );
        // Zero or negative counts hide the badge. The text below is still set, so it is ready when
        // the badge is shown.
        if (availablePartsCount <= 0) {
            partsLabel.setVisible(false);
            partsBackground.setVisible(false);
        } else {
            partsLabel.setVisible(true);
            partsBackground.setVisible(true);
        }
        // Counts above one digit are shown as "!"
        partsLabel.setText(availablePartsCount > 9 ? "!" : Integer.toString(availablePartsCount));
        partsLabel.pack();
        // Placed 15 scaled units right of the level pill, so updateLevelViews must run first, as
        // it does in updateViews.
        partsLabel.setPosition(levelBackground.getX(Align.right) + ScaleHelper.scale(15), ScaleHelper.scale(37));
        // Narrow text under 15 scaled units, such as one digit or "!", gets a fixed 21-wide
        // background matching its 21 height, which makes a round dot. Wider text gets 3 units of
        // padding on each side.
        partsBackground.setWidth(partsLabel.getWidth() < ScaleHelper.scale(15) ?
                ScaleHelper.scale(21) : partsLabel.getWidth() + ScaleHelper.scale(6));
        partsBackground.setPosition(partsLabel.getX(Align.center), partsLabel.getY(Align.center), Align.center);
    }

    @Override
    public void dispose() {
        // The null and isUnsubscribed checks let dispose run more than once without error.
        if (diggerChangedSubscription != null) {
            if (!diggerChangedSubscription.isUnsubscribed()) diggerChangedSubscription.unsubscribe();
            diggerChangedSubscription = null;
        }
    }
}
