/*
 * Shows a shop row that grants crystals for finishing a survey on the advertisement manager's
 * POLLFISH platform. The constructor builds the child actors, sets the button's enabled state and
 * then subscribes to global bus event 1101 so that state is worked out again whenever that event
 * fires. A click asks the advertisement manager to show the survey, and the callback decides the
 * outcome: success adds the configured reward and records the anti-cheat app timer's time. Every
 * outcome removes the row from its parent. Removal does not unsubscribe, so the owner must call
 * dispose.
 */
package com.torromex.digga.controller.actors.crystalShop;

import com.badlogic.gdx.Gdx;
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
import com.torromex.base.GlobalEventBus;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.advertisement.AdvertisementCallback;
import com.torromex.digga.model.advertisement.AdvertisementPlatform;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.localization.LocalizationManager;

import rx.Subscription;

/**
 * Self-contained scene2d group whose only outside state is the bus subscription released in
 * dispose.
 */
public class PollfishGiftElement extends Group implements Disposable {

    private static final String LOG_TAG = PollfishGiftElement.class.getSimpleName();

    /**
     * Design-unit height passed through ScaleHelper.scale; it leaves room above the 126-unit
     * background for the tilted gift icon, which is aligned to the group's top.
     */
    private static final float HEIGHT = 152;
    /**
     * RGBA8888 colour shared by the reward counter and the description label.
     */
    private final Color CRYSTALS_TEXT_COLOR = new Color(0x4A4646FF);

    private final float CRYSTALS_TEXT_FONT_SIZE = 20;

    private final float CRYSTAL_ICON_WIDTH = 25;
    private final float CRYSTAL_ICON_HEIGHT = 25;
    private final float CRYSTAL_ICON_LEFT_PADDING = 0f;

    private final float BUTTON_WIDTH = 170f;
    private final float BUTTON_HEIGHT = 55f;

    /**
     * Set by the constructor and cleared by dispose, so a null value means there is nothing left
     * to unsubscribe.
     */
    private Subscription busSub;

    private Image icon;
    private Image background;
    private Label crystalLabel;
    private Image crystalIcon;
    private Label desription;

    private TextButton surveyButton;

    public PollfishGiftElement(AssetManager assetManager) {
        super();
        setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(HEIGHT));

        createViews(assetManager);

        // Must run after createViews because it writes to surveyButton, and before the
        // subscription so the button is correct even if event 1101 never fires.
        checkButtonVisibility();
        // The returned subscription is stored in busSub so dispose() can unsubscribe the handler.
        busSub = GlobalEventBus.subscribeOnEvent(1101, this::checkButtonVisibility);
    }

    /**
     * The button is enabled only when both checks pass: the POLLFISH platform reports available
     * and the shop manager's timer allows a new survey. Either one failing disables it.
     */
    private void checkButtonVisibility() {
        boolean shouldDisable = !CoreManager.getInstance().getAdvertisementManager().isPlatformAvailable(AdvertisementPlatform.POLLFISH) ||
                !CoreManager.getInstance().getShopManager().isPollfishAvailableByTimer();
        surveyButton.setDisabled(shouldDisable);

    }

    private void createViews(AssetManager assetManager) {
        // assetManager.get needs the default sprite pack to be loaded already; the atlas feeds the
        // crystal icon, both button patches and the arrow.
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        // Background
        background = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r8"));
        background.setColor(new Color(0xFDD562FF));
        background.setAlign(Align.bottomLeft);
        // The background sits 20 design units from the left at the bottom of the group and is 280
        // by 126 design units, so the description and reward are placed relative to it.
        background.setPosition(ScaleHelper.scale(20), 0);
        ScaleHelper.setSize(background, 280, 126);
        addActor(background);

        // Crystals counter
        Label.LabelStyle crystalsStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), CRYSTALS_TEXT_COLOR);
        String crystalsAmount = GameConfiguration.getInstance().getPollfishSurveyReward().toString();
        // Prefixes the configured reward with a plus sign, so a reward of 50 shows as "+50".
        crystalsAmount = "+".concat(crystalsAmount);
        crystalLabel = new Label(crystalsAmount, crystalsStyle);
        crystalLabel.setFontScale(ScaleHelper.scaleFont(CRYSTALS_TEXT_FONT_SIZE));
        // pack gives the label its real width, which crystalIcon relies on through getRight just
        // below.
        crystalLabel.pack();
        crystalLabel.setPosition(background.getX() + ScaleHelper.scale(18), ScaleHelper.scale(25), Align.bottomLeft);
        addActor(crystalLabel);

        // Crystal icon
        crystalIcon = new Image(atlas.findRegion("crystal", 72));
        ScaleHelper.setSize(crystalIcon, CRYSTAL_ICON_WIDTH, CRYSTAL_ICON_HEIGHT);
        // Puts the icon directly after the reward text, with a zero padding constant, and lines up
        // its vertical centre with the label's centre.
        crystalIcon.setPosition(crystalLabel.getRight() + ScaleHelper.scale(CRYSTAL_ICON_LEFT_PADDING), crystalLabel.getY(Align.center), Align.left);
        addActor(crystalIcon);

        // Description
        Label.LabelStyle descriptionStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Regular), CRYSTALS_TEXT_COLOR);
        desription = new Label(LocalizationManager.get("POLLFISH_DESCRIPTION"), descriptionStyle);
        desription.setFontScale(ScaleHelper.scaleFont(12));
        // The background starts at y 0, so its height is its top edge; the description's top-left
        // corner sits 20 units in from the left and 20 units below that edge.
        desription.setPosition(background.getX() + ScaleHelper.scale(20), background.getHeight() - ScaleHelper.scale(20), Align.topLeft);
        addActor(desription);

        // Icon
        icon = new Image(TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "pollfish_gift_icon"));
        ScaleHelper.setSize(icon, 64, 64);
        // With a 64-unit icon, y = height − 64 puts its top on the group's top, and x = width − 71
        // keeps it 7 units in from the right edge before the −7° tilt.
        icon.setPosition(getWidth() - ScaleHelper.scale(71), getHeight() - ScaleHelper.scale(64));
        icon.setRotation(-7f);
        addActor(icon);

        // Button
        NinePatch baPatch = new NinePatch(atlas.findRegion("button_buy_active"), 50, 50, 0, 0);
        // One factor is derived from the 57-unit target height and the patch's total height and
        // then applied to both axes, so the rounded ends keep their shape.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), baPatch.getTotalHeight());
        baPatch.scale(scale, scale);
        // Arguments are up, down and checked drawables plus the font; the down state is the same
        // patch tinted to 95% to show a press.
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(
                new NinePatchDrawable(baPatch),
                new NinePatchDrawable(baPatch).tint(new Color(0.95f, 0.95f, 0.95f, 1.0f)),
                new NinePatchDrawable(baPatch),
                FontUtils.getInstance().get(FontUtils.Font.Bold));
        // The disabled look uses the inactive region, scaled the same way, with a matching tint
        // and font colour so a disabled button reads as inactive.
        NinePatch biPatch = new NinePatch(atlas.findRegion("button_buy_inactive"), 50, 50, 0, 0);
        float iscale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), biPatch.getTotalHeight());
        biPatch.scale(iscale, iscale);
        style.disabled = new NinePatchDrawable(biPatch).tint(new Color(0x948777FF));
        style.disabledFontColor = new Color(0x948777FF);
        style.fontColor = Color.WHITE;
        surveyButton = new TextButton(LocalizationManager.get("POLLFISH_GRAB_BUTTON"), style);
        ScaleHelper.setSize(surveyButton, BUTTON_WIDTH, BUTTON_HEIGHT);
        surveyButton.center();
        // The 4-unit bottom padding moves the caption up inside the patch.
        surveyButton.getLabelCell().padBottom(ScaleHelper.scale(4));
        surveyButton.setPosition(ScaleHelper.scale(120), ScaleHelper.scale(10), Align.bottomLeft);
        surveyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // A ClickListener added by hand still fires on a disabled Button, so this check is
                // what stops taps while the survey is unavailable.
                if (surveyButton.isDisabled()) {
                    return;
                }
                onButtonClick();
            }
        });
        addActor(surveyButton);

        // Arrow
        Image arrow = new Image(atlas.findRegion("mb_ext_arrow"));
        ScaleHelper.setSize(arrow, 44, 7);
        arrow.setColor(new Color(0x4A464644));
        arrow.setRotation(90);
        // After the 90° rotation the 44×7 arrow stands vertically, anchored by its right-centre
        // point at (154, 20) design units.
        arrow.setPosition(ScaleHelper.scale(154), ScaleHelper.scale(20), Align.right);
        addActor(arrow);
    }

    private void onButtonClick() {
        // The callbacks run in this order: success, cancelled, no ads available, and failure with
        // an error and a string. Each one ends by removing this row.
        CoreManager.getInstance().getAdvertisementManager().showPlatformAdvertisement(AdvertisementPlatform.POLLFISH,
                new AdvertisementCallback(
                        () -> {
                            onSuccessPollifish();
                            Gdx.app.log(LOG_TAG, "success");
                        },
                        () -> {
                            this.remove();
                            Gdx.app.log(LOG_TAG, "cancelled");
                        },
                        () -> {
                            this.remove();
                            Gdx.app.log(LOG_TAG, "no ads");
                        },
                        (error, s) -> {
                            this.remove();
                            Gdx.app.log(LOG_TAG, "failed");
                        }));
    }

    private void onSuccessPollifish() {
        CoreManager.getInstance().getShopManager().addCrystals(GameConfiguration.getInstance().getPollfishSurveyReward());
        // Saves the anti-cheat app timer's current time as the last survey time through the shop
        // manager, right after the reward is added.
        CoreManager.getInstance().getShopManager().setLastPollfish(CoreManager.getInstance().getAntiCheatManager().getAppTimer().getActualTime());
        // Detaches the row from its parent but leaves the bus subscription in place.
        remove();
    }

    @Override
    public void dispose() {
        // The null check together with the reset below makes repeated dispose calls harmless.
        if (busSub != null) {
            busSub.unsubscribe();
            busSub = null;
        }
    }
}
