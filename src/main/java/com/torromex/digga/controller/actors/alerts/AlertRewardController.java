/*
 * Builds a reward alert in a fixed order inside the constructor: backdrop, then main part, then
 * the two bottom rows, then the entrance animation. The main part calls the subclass hook
 * createDataInCircle only after it is sized, positioned and added. Subclasses shape the layout
 * through the overridable size, position and circle getters, and react to buttons through
 * onWatchAd and onTake; the throw label closes the alert itself through closeRequest. All these
 * hooks run from the superclass constructor, so fields a subclass sets in its own constructor are
 * still unassigned when they run.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.localization.LocalizationManager;

/**
 * Base for reward alerts: a darkened full-screen backdrop, a main part that subclasses fill, and
 * two mutually exclusive bottom rows, ads (watch or throw) shown first and take shown once
 * hideAdvertisement is called.
 */
public abstract class AlertRewardController extends AlertController implements ISafeAreaSlave {
    /**
     * Base units that pass through ScaleHelper before use; these are the defaults returned by the
     * overridable main-part getters.
     */
    private static final float BASE_MAIN_PART_WIDTH = 240;
    private static final float BASE_MAIN_PART_HEIGHT = 240;

    /**
     * Base-unit gap from the alert's bottom to the main part's bottom edge, before scaling and
     * before the safe-area bottom inset is added.
     */
    private static final float BASE_MAIN_PART_Y = 179;

    /**
     * Packed RGBA int passed to libGDX Color; it tints a white texture to make the backdrop.
     */
    private static final Color BACKGROUND_COLOR = new Color(824977138);

    /**
     * Assigned before any build step runs, so a subclass's createDataInCircle can already use
     * getAssetManager.
     */
    private AssetManager assetManager;
    private Group mainPartGroup;
    private Group adsGroup;
    private Group takeGroup;

    protected AssetManager getAssetManager() {
        return assetManager;
    }

    protected final Group getMainPartGroup() {
        return mainPartGroup;
    }

    protected final Group getAdsGroup() {
        return adsGroup;
    }

    protected final Group getTakeGroup() {
        return takeGroup;
    }

    protected AlertRewardController(AlertContainerController container, AssetManager assetManager) {
        super(container);
        this.assetManager = assetManager;
        // Must come before building: every child is centred on getWidth() / 2, which would be 0
        // without this size.
        setSize(container.getWidth(), container.getHeight());
        createBackground();
        // The default pack supplies the green button patch; the alert pack supplies the circle
        // background and the video icon.
        TextureAtlas textureAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
        TextureAtlas textureAtlas1 = assetManager.get(TextureHelper.getAlertSpritePackPath(), TextureAtlas.class);
        // The main part is added before both rows, so it is drawn beneath them.
        generateMainPart(textureAtlas1);
        createAds(textureAtlas, textureAtlas1);
        createTake(textureAtlas);
        // The ads group is visible here and the take group hidden until hideAdvertisement;
        // they share the same size and position.
        animateShowing();
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Y is rebuilt from the scaled base value plus the inset rather than added to the current
        // Y, so repeated calls do not pile up offsets; reading getMainPartYPosition again keeps a
        // subclass override in effect.
        mainPartGroup.setY(ScaleHelper.scale(getMainPartYPosition())+safeArea.bottom);
        // Both rows use the same 30-unit base offset as in createAds and createTake, so whichever
        // row is visible lands in the same place.
        takeGroup.setY(ScaleHelper.scale(30)+safeArea.bottom);
        adsGroup.setY(ScaleHelper.scale(30)+safeArea.bottom);
    }

    private void animateShowing() {
        // The fade uses alpha rather than visibility, so the setVisible swap in hideAdvertisement
        // and the fade never overwrite each other.
        takeGroup.getColor().a = 0;
        adsGroup.getColor().a = 0;

        mainPartGroup.setOrigin(Align.center);
        // Timeline: 0.2 s delay, then a 0.4 s bounce from scale 0 to 1 about the centre, so the
        // rows start their 0.2 s fade-in at 0.6 s.
        mainPartGroup.setScale(0);
        mainPartGroup.addAction(Actions.sequence(
                Actions.delay(0.2f, Actions.scaleTo(1, 1, 0.4f, Interpolation.bounceOut)),
                Actions.run(() -> {
                    // Both rows fade in, but the hidden one still does not draw, because alpha and
                    // visibility are separate.
                    takeGroup.addAction(Actions.alpha(1f, 0.2f));
                    adsGroup.addAction(Actions.alpha(1f, 0.2f));
                })
        ));
    }

    //region abstract

    protected abstract void createDataInCircle(Group mainGroup);

    /**
     * Read once, in generateMainPart during the constructor; an override changes the size of the
     * main part and its circle.
     */
    protected float getMainPartWidth() {
        return BASE_MAIN_PART_WIDTH;
    }

    protected float getMainPartHeight() {
        return BASE_MAIN_PART_HEIGHT;
    }

    /**
     * Invoked from the watch button's click handler, after the tap sound plays.
     */
    protected abstract void onWatchAd();

    /**
     * Invoked from the take button's click handler, after the tap sound plays.
     */
    protected abstract void onTake();

    //endregion

    //region user input modifiers
    protected final void hideAdvertisement() {
        // Swaps which row shows; both rows have the same size and position, so the layout does not
        // shift.
        getAdsGroup().setVisible(false);
        getTakeGroup().setVisible(true);
    }

    /**
     * When false, the main part has no circle image and holds only what createDataInCircle adds.
     */
    protected boolean isNeedWhiteCircle() {
        return true;
    }

    /**
     * Read when the main part is built and again on each applySafeArea call.
     */
    public float getMainPartYPosition() {
        return BASE_MAIN_PART_Y;
    }
    //endregion

    //region build
    private void createBackground() {
        // A white texture tinted by BACKGROUND_COLOR; it fills the alert and takes touches that
        // land outside the buttons.
        Image back = new Image(TextureHelper.fromColor(Color.WHITE));
        back.setFillParent(true);
        back.setColor(BACKGROUND_COLOR);
        back.setTouchable(Touchable.enabled);
        addActor(back);
    }

    private void generateMainPart(TextureAtlas mainAtlas) {
        mainPartGroup = new Group();
        ScaleHelper.setSize(mainPartGroup, getMainPartWidth(), getMainPartHeight());
        // Align.bottom anchors the group's bottom-centre at this point, so it stays horizontally
        // centred whatever width a subclass returns.
        mainPartGroup.setPosition(getWidth() / 2, ScaleHelper.scale(getMainPartYPosition()), Align.bottom);

        // The circle is added first, so content added later by createDataInCircle draws over it.
        if (isNeedWhiteCircle()) {
            Image bg = new Image(mainAtlas.findRegion("alert_circle_bg"));
            bg.setFillParent(true);
            mainPartGroup.addActor(bg);
        }

        addActor(mainPartGroup);
        // Runs last, once size and position are final, so subclass content can lay itself out
        // against the group's width and height.
        createDataInCircle(mainPartGroup);
    }
    //endregion

    private void take() {
        onTake();
    }

    private void watchAd() {
        onWatchAd();
    }

    //region ads
    private void createAds(TextureAtlas defaultAtlas, TextureAtlas alertAtlas) {
        adsGroup = new Group();
        // 280 × 130 base units, the same as the take row, so the two rows can swap cleanly.
        ScaleHelper.setSize(adsGroup, 280, 130);
        adsGroup.setPosition(getWidth() / 2, ScaleHelper.scale(30), Align.bottom);

        //watch button
        NinePatch greenPatch = new NinePatch(defaultAtlas.findRegion("button_buy_active"), 50, 50, 0, 0);
        // Factor that makes the patch's total height equal to the 57-unit button height; the
        // 50-pixel left and right borders are not stretched.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), greenPatch.getTotalHeight());
        greenPatch.scale(scale, scale);

        TintFixedSizeButton watchAdsButton = new TintFixedSizeButton(new NinePatchDrawable(greenPatch));
        watchAdsButton.center();

        //text
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Bold);

        Label watchAdsText = new Label(LocalizationManager.get("ALERT_CHEST_BUTTON_WATCH_AD"), labelStyle);
        watchAdsText.setFontScale(ScaleHelper.scaleFont(16));
        watchAdsText.pack();

        //image
        watchAdsButton.add(watchAdsText).padBottom(ScaleHelper.scale(5)).spaceRight(ScaleHelper.scale(10));

        Image iconVideo = new Image(alertAtlas.findRegion("chest_video_icon"));
        ScaleHelper.setSize(iconVideo, 29, 23);

        watchAdsButton.add(iconVideo);
        // Width is the text's preferred width plus the icon plus 70 scaled units of padding; the
        // height matches the 57-unit patch target.
        watchAdsButton.setSize(watchAdsText.getPrefWidth() + iconVideo.getWidth() + ScaleHelper.scale(70), ScaleHelper.scale(57));
        watchAdsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                watchAd();
            }
        });
        // Align.top at height minus 8 puts the button's top edge 8 units below the top of the row.
        watchAdsButton.setPosition(adsGroup.getWidth() / 2, adsGroup.getHeight() - ScaleHelper.scale(8), Align.top);
        adsGroup.addActor(watchAdsButton);

        //throw button
        Label.LabelStyle labelStyle1 = new Label.LabelStyle();
        labelStyle1.font = FontUtils.getInstance().get(FontUtils.Font.Regular);
        // Packed RGBA int for the throw text colour.
        labelStyle1.fontColor = new Color(-259426561);

        Label throwAdsText = new Label(LocalizationManager.get("ALERT_CHEST_BUTTON_THROW"), labelStyle1);
        throwAdsText.setFontScale(ScaleHelper.scaleFont(18));
        throwAdsText.pack();
        // The label is made 50 units wider than its text and 50 units tall so it offers a bigger
        // tap area; centre alignment keeps the text in the middle.
        throwAdsText.setSize(throwAdsText.getPrefWidth() + ScaleHelper.scale(50), ScaleHelper.scale(50));
        throwAdsText.setPosition(adsGroup.getWidth() / 2, 0, Align.bottom);
        throwAdsText.setAlignment(Align.center);
        throwAdsText.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                // Closes at once, without calling either subclass hook.
                closeRequest();
            }
        });
        adsGroup.addActor(throwAdsText);

        addActor(adsGroup);
    }
    //endregion

    //region take
    private void createTake(TextureAtlas textureAtlas) {
        takeGroup = new Group();
        ScaleHelper.setSize(takeGroup, 280, 130);
        takeGroup.setPosition(getWidth() / 2, ScaleHelper.scale(30), Align.bottom);

        NinePatch greenPatch = new NinePatch(textureAtlas.findRegion("button_buy_active"), 50, 50, 0, 0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(57), greenPatch.getTotalHeight());
        greenPatch.scale(scale, scale);

        TintFixedSizeButton takeButton = new TintFixedSizeButton(new NinePatchDrawable(greenPatch));
        takeButton.center();

        //label
        Label.LabelStyle labelStyle1 = new Label.LabelStyle();
        labelStyle1.font = FontUtils.getInstance().get(FontUtils.Font.Bold);

        Label takeText = new Label(LocalizationManager.get("ALERT_CHEST_BUTTON_TAKE"), labelStyle1);
        takeText.setFontScale(ScaleHelper.scaleFont(16));
        takeText.pack();

        takeButton.add(takeText).padBottom(ScaleHelper.scale(5));
        // 60 units of padding around the text; unlike the watch button there is no icon.
        takeButton.setSize(takeText.getPrefWidth() + ScaleHelper.scale(60), ScaleHelper.scale(57));
        takeButton.setPosition(takeGroup.getWidth()/2, takeGroup.getHeight()/2, Align.center);
        takeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                take();
            }
        });
        takeGroup.addActor(takeButton);
        // Stays hidden until hideAdvertisement swaps it in for the ads row.
        takeGroup.setVisible(false);

        addActor(takeGroup);
    }
    //endregion
}
