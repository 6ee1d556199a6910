/*
 * A full-screen reward alert announces crystals gained from the money box. The constructor sizes
 * it to the game area and builds every actor once: a dimmed backdrop, randomly tinted stars,
 * background art, a crystals image, two tilted flag banners, an image at the bottom, and a group
 * holding the reward label and icon. `updateView` reads the amount from the alert's info map,
 * writes it as "+amount" and re-lays the group under the crystals image. A touch anywhere closes
 * the alert; `startWork` registers it with `UIStack` and `closeRequest` tells `UIStack` it closed.
 */
package com.torromex.digga.controller.actors.alerts.moneyBox;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;
import com.torromex.digga.model.alerts.entities.AlertInfo;

public class AlertMoneyBoxRewardController extends AlertController {

    /**
     * Format for the reward text: an amount that prints as "150" is shown as "+150".
     */
    private static final String REWARD_TEMPLATE = "+%s";

    /**
     * Sizes and offsets here and below are unscaled units, passed through `ScaleHelper` before
     * use.
     */
    private static final float MB_WIDTH = 280;
    private static final float MB_HEIGHT = 160;
    private static final float MB_BOTTOM_OFFSET = 10;
    /**
     * Shifts the bottom image 4 units left of the horizontal center.
     */
    private static final float MB_CENTER_OFFSET = -4;

    private static final float BACKGROUND_WIDTH = 483;
    private static final float BACKGROUND_HEIGHT = BACKGROUND_WIDTH;
    /**
     * Positive offset: the square background's top edge sits above the alert's top edge.
     */
    private static final float BACKGROUND_TOP_OFFSET = 10;

    private static final float CRYSTALS_WIDTH = 157;
    private static final float CRYSTALS_HEIGHT = 153;

    private static final float FLAGS_FG_WIDTH = 384;
    private static final float FLAGS_FG_HEIGHT = 66;
    private static final float FLAGS_FG_TOP_OFFSET = 24;
    private static final float FLAGS_FG_TILT = -6;

    private static final float FLAGS_BG_WIDTH = 320;
    private static final float FLAGS_BG_HEIGHT = 55;
    private static final float FLAGS_BG_TOP_OFFSET = 20;
    private static final float FLAGS_BG_TILT = 4;

    private static final float REWARD_TOP_PADDING = 18;

    private static final float REWARD_ICON_WIDTH = 36;
    private static final float REWARD_ICON_HEIGHT = 42;

    /**
     * Packed RGBA8888 as read by libGDX's `Color(int)`, so the last byte is the overlay's alpha.
     */
    private static final Color FILLING_COLOR = new Color(0x534a41f0);

    /**
     * Each star picks one of these at random in `createStar`.
     */
    private static final Color[] STAR_COLORS = new Color[] {
            new Color(0xfdc006ff),
            new Color(0x67a4c3ff),
            new Color(0x86c461ff)
    };

    /**
     * Kept as a field because `updateView` anchors the reward group to its bottom edge.
     */
    private Image crystals;

    private Label rewardLabel;
    private Image rewardIcon;
    /**
     * Holds `rewardLabel` and `rewardIcon`; its height is fixed to the icon's height and its width
     * is recomputed on every update.
     */
    private Group rewardGroup;

    /**
     * Must be assigned before `createViews`, which loads atlases from it.
     */
    private AssetManager assetManager;

    public AlertMoneyBoxRewardController(AlertContainerController parentController, AssetManager assetManager) {
        super(parentController);

        this.assetManager = assetManager;

        // Must precede `createViews`, because every position there is derived from
        // `getWidth`/`getHeight`.
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());

        createViews();

        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Closing on touch-down rather than on click means the alert reacts to the press
                // itself; returning true keeps the rest of that touch routed to this listener.
                closeRequest();
                return true;
            }
        });
    }

    @Override
    protected void updateView() {
        // Expects the alert info to hold a `BBNumber` under the crystals key; the cast fails for
        // any other type.
        BBNumber n = (BBNumber) getAlert().alertInfo.get(AlertInfo.crystals.key);
        rewardLabel.setText(String.format(REWARD_TEMPLATE, n.toString()));
        // Re-packing resizes the label to the new text, so the width used below matches the text.
        rewardLabel.pack();

        // The label and icon sit edge to edge with no gap; for example, a 60-wide label and a
        // 36-wide icon give a 96-wide group.
        rewardGroup.setWidth(rewardLabel.getWidth() + rewardIcon.getWidth());

        rewardLabel.setPosition(0, rewardGroup.getHeight() / 2, Align.left);
        // Both children are vertically centered on half the group height; the label is anchored at
        // its left edge at x=0, and the icon at its right edge at the group's right edge.
        rewardIcon.setPosition(rewardGroup.getWidth(), rewardGroup.getHeight() / 2, Align.right);

        // `getY` is the crystals' bottom edge, so the group's top-center point lands
        // `REWARD_TOP_PADDING` (scaled) below the crystals.
        rewardGroup.setPosition(getWidth() / 2, crystals.getY() - ScaleHelper.scale(REWARD_TOP_PADDING), Align.top);
    }

    @Override
    protected void startWork() {
        super.startWork();

        // Called after `super.startWork()` so the base alert is running before `UIStack` records
        // it as open.
        UIStack.onOpen(UIStack.Controller.MoneyBoxRewardAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        // Keeps `UIStack` in step with `startWork`'s `onOpen` for this alert.
        UIStack.controllerClosed();
    }

    private void createViews() {
        {
            Image darkness = new Image(TextureHelper.singleWhiteTexture());
            darkness.setColor(FILLING_COLOR);
            darkness.setFillParent(true);
            // Added first, so scene2d draws it behind every later child.
            addActor(darkness);
        }

        TextureAtlas alertAtlas = assetManager.get(TextureHelper.getAlertSpritePackPath());
        // Both atlases must already be loaded in the asset manager; `get` does not load them.
        TextureAtlas commonAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        // Stars are added before the background, so the background art is drawn over them.
        createStars(commonAtlas);

        Image background = new Image(alertAtlas.findRegion("mb_reward_bg"));
        ScaleHelper.setSize(background, BACKGROUND_WIDTH, BACKGROUND_HEIGHT);

        background.setPosition(
                getWidth() / 2,
                getHeight() + ScaleHelper.scale(BACKGROUND_TOP_OFFSET),
                Align.top
        );
        addActor(background);

        crystals = new Image(alertAtlas.findRegion("mb_reward_crystalls"));
        ScaleHelper.setSize(crystals, CRYSTALS_WIDTH, CRYSTALS_HEIGHT);
        // Centers the crystals on the background's center point.
        crystals.setPosition(background.getX(Align.center), background.getY(Align.center), Align.center);
        addActor(crystals);

        Image flagsBG = new Image(alertAtlas.findRegion("mb_reward_flags"));
        // Same region as `flagsFG`, but tinted with reduced alpha so this back banner looks
        // fainter.
        flagsBG.setColor(new Color(0xffffff9f));
        ScaleHelper.setSize(flagsBG, FLAGS_BG_WIDTH, FLAGS_BG_HEIGHT);
        flagsBG.setOrigin(Align.center);
        // libGDX rotation is in degrees, counter-clockwise for positive values; this banner tilts
        // opposite to the front one (-6).
        flagsBG.rotateBy(FLAGS_BG_TILT);
        flagsBG.setOrigin(Align.bottomLeft);
        flagsBG.setPosition(
                getWidth() / 2,
                getHeight() - ScaleHelper.scale(FLAGS_BG_TOP_OFFSET),
                Align.top
        );
        // Added before `flagsFG`, so the front banner overlaps it.
        addActor(flagsBG);

        Image flagsFG = new Image(alertAtlas.findRegion("mb_reward_flags"));
        ScaleHelper.setSize(flagsFG, FLAGS_FG_WIDTH, FLAGS_FG_HEIGHT);
        flagsFG.setOrigin(Align.center);
        flagsFG.rotateBy(FLAGS_FG_TILT);
        flagsFG.setOrigin(Align.bottomLeft);
        flagsFG.setPosition(
                getWidth() / 2,
                getHeight() - ScaleHelper.scale(FLAGS_FG_TOP_OFFSET),
                Align.top
        );
        addActor(flagsFG);

        Image mb = new Image(commonAtlas.findRegion("mb_lost"));
        ScaleHelper.setSize(mb, MB_WIDTH, MB_HEIGHT);
        // The bottom-center point sits `MB_BOTTOM_OFFSET` above the alert's bottom edge, shifted
        // by `MB_CENTER_OFFSET` from center.
        mb.setPosition(getWidth() / 2 + ScaleHelper.scale(MB_CENTER_OFFSET), ScaleHelper.scale(MB_BOTTOM_OFFSET), Align.bottom);
        addActor(mb);

        rewardGroup = new Group();
        // Added last among the art, so the reward text draws on top; it is positioned only in
        // `updateView`.
        addActor(rewardGroup);

        {
            TextureAtlas aliancsAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);
            // Looks up the region named "crystal" with index 72 in the default atlas, the same
            // atlas as `commonAtlas`.
            rewardIcon = new Image(aliancsAtlas.findRegion("crystal", 72));
            ScaleHelper.setSize(rewardIcon, REWARD_ICON_WIDTH, REWARD_ICON_HEIGHT);
            // `updateView` centers both children vertically on half of this height.
            rewardGroup.setHeight(rewardIcon.getHeight());
            rewardGroup.addActor(rewardIcon);
        }

        // Starts with no text; `updateView` fills it before layout.
        rewardLabel = new Label(null, new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Digits), Color.WHITE));
        rewardLabel.setFontScale(ScaleHelper.scaleFont(30));
        rewardLabel.pack();
        rewardGroup.addActor(rewardLabel);
    }

    /**
     * Places eleven stars at fixed fractions of the alert size plus scaled offsets; `setPosition`
     * without an alignment sets each star's bottom-left corner, while color, size and tilt vary
     * per star.
     */
    private void createStars(TextureAtlas commonAtlas) {
        TextureAtlas.AtlasRegion starRegion = commonAtlas.findRegion("simple_star");

        Image star;

        star = createStar(starRegion);
        star.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(40));
        addActor(star);

        star = createStar(starRegion);
        // For example, a 720-wide alert puts this star at x = 180.
        star.setPosition(getWidth() * 0.25f, getHeight() / 2 + ScaleHelper.scale(16));
        addActor(star);

        star = createStar(starRegion);
        star.setPosition(getWidth() * 0.16f, getHeight() / 2 + ScaleHelper.scale(48));
        addActor(star);

        star = createStar(starRegion);
        star.setPosition(getWidth() * 0.3f, getHeight() / 2 + ScaleHelper.scale(106));
        addActor(star);

        star = createStar(starRegion);
        star.setPosition(getWidth() * 0.8f, getHeight() / 2 + ScaleHelper.scale(70));
        addActor(star);

        star = createStar(starRegion);
        star.setPosition(getWidth() * 0.9f, getHeight() / 2 + ScaleHelper.scale(25));
        addActor(star);

        star = createStar(starRegion);
        star.setPosition(getWidth() * 0.87f, getHeight() / 2 - ScaleHelper.scale(120));
        addActor(star);

        star = createStar(starRegion);
        star.setPosition(getWidth() * 0.92f, getHeight() / 2 - ScaleHelper.scale(183));
        addActor(star);

        star = createStar(starRegion);
        star.setPosition(getWidth() * 0.02f, getHeight() / 2 - ScaleHelper.scale(60));
        addActor(star);

        star = createStar(starRegion);
        // This star and the last one are placed relative to the bottom edge instead of the
        // vertical center.
        star.setPosition(getWidth() * 0.05f, ScaleHelper.scale(20));
        addActor(star);

        star = createStar(starRegion);
        star.setPosition(getWidth() * 0.98f, ScaleHelper.scale(16));
        addActor(star);
    }

    private Image createStar(TextureRegion region) {
        Image star = new Image(region);
        // `MathUtils.random(int)` is inclusive, so the index ranges over 0 to 2 and covers every
        // color.
        star.setColor(STAR_COLORS[MathUtils.random(STAR_COLORS.length - 1)]);
        // Inclusive integer range of 6 to 16 units before scaling; width equals height, so stars
        // stay square.
        float size = MathUtils.random(6, 16);
        ScaleHelper.setSize(star, size, size);
        star.setOrigin(Align.center);
        // Rotation between 0 and 45 degrees, applied about the center origin set above.
        star.setRotation(MathUtils.random(45));
        return star;
    }
}
