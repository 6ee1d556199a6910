/*
 * Builds and animates a scene2d widget for a chargeable booster: a body with spinning gears, a
 * swinging magnet, a gauge arrow, two boost plates with percentage values, a press button and a
 * cover case. The constructor lays out every child once, sized from the game width, and fixes a
 * draw order in which the gears sit behind the body and the case covers everything. Each
 * setVisible(true) reloads the plate values from the game state, restarts the gear spin and plays
 * a reveal that ends with the button becoming touchable. Every frame, act eases the arrow toward
 * an angle set by the booster time in the game state over its configured base time, and each
 * button click asks the game manager to charge the booster.
 */
package com.torromex.digga.controller.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.entities.effects.Effect;
import com.torromex.digga.model.localization.LocalizationManager;

import java.util.Locale;

/**
 * Interactive booster with gears, a swinging magnet, a charge arrow and a charge button.
 */
public class InteractiveBoosterController extends Group {

    /**
     * Height as a share of width, so a game width of 640 gives a widget 539 high.
     */
    private static final float HEIGHT_SCALE = 0.8421875f;
    private static final float ANGLE_RECALC_TIMER = 1.4f;               // Delay in seconds before the arrow starts following the booster time

    /**
     * Gear sizes are shares of the widget width and are used for both sides, so every gear is
     * square.
     */
    private static final float LEFT_GEAR_WIDTH_PERCENT = 17f / 64f;
    private static final float RIGHT_GEAR_WIDTH_PERCENT = 58f / 64f;
    private static final float INSIDE_GEAR_WIDTH_PERCENT = 23f / 64f;

    /**
     * The button is square with this share of the width; its raised y is BUTTON_BOTTOM_OFFSET of
     * the height and its pressed y sits BUTTON_PRESSED_OFFSET of the height lower.
     */
    private static final float BUTTON_WIDTH_SCALE = 0.240625f;
    private static final float BUTTON_LEFT_OFFSET_PERCENT = 0.7175f;
    private static final float BUTTON_BOTTOM_OFFSET = 0.28f;
    private static final float BUTTON_PRESSED_OFFSET = 0.046f;

    private static final float GLARE_LEFT_OFFSET_PERCENT = 0.0235f;
    private static final float GLARE_BOTTOM_OFFSET_PERCENT = 16f / 320;

    private static final float ARROW_WIDTH_SCALE = 21f / 240;
    private static final float ARROW_HEIGHT_SCALE = 0.306f;
    private static final float ARROW_LEFT_OFFSET_PERCENT = 66f / 240;
    private static final float ARROW_BOTTOM_OFFSET_PERCENT = 0.245f;

    /**
     * The magnet's width is a share of the widget width and its height and bottom edge are shares
     * of the widget height.
     */
    private static final float MAGNET_WIDTH_SCALE = 102f / 320;
    private static final float MAGNET_HEIGHT_SCALE = 60f / 160;
    private static final float MAGNET_BOTTOM_OFFSET_PERCENT = 112f / 160;

    private Group bodyGroup, resourcesGroup, mineGroup;
    private Image leftGear, rightGear, insideGear, button, arrow, caseImage, magnet, diggerBoostBg, mineBoostBg;
    private Container<Label> resourceBoostContainer;
    private Container<Label> mineBoostContainer;
    private Label resourceBoostLabel;
    private Label mineBoostLabel;
    private Container<Label> boostValueContainer;
    private Container<Label> mineValueContainer;
    /**
     * bodyGroup origin saved when shown, because showing moves it to the centre for the pulse;
     * hiding puts it back.
     */
    private float originX;
    private float originY;
    /**
     * Target arrow rotation in degrees, recomputed each frame once angleDelayTimer has run out.
     */
    private float arrowAngle;
    /**
     * Counts down by frame delta from ANGLE_RECALC_TIMER on each show; act steers the arrow only
     * when it reaches zero or below.
     */
    private float angleDelayTimer;

    private AssetManager assetManager;

    private static final float ANIMATION_CASE_HIDE_DELAY = 0.5f;
    private static final float ANIMATION_BOOST_POPUP_DURATION = 0.6f;
    private static final float ANIMATION_SCALE_DURATION = 0.2f;
    private static final float ANIMATION_SCALE_VALUE = 1.01f;
    private static final float ANIMATION_MAGNET_MAGNITUDE = 5f;

    /**
     * The asset manager must already hold the default sprite pack, because createViews reads the
     * atlas from it at once.
     */
    public InteractiveBoosterController(AssetManager assetManager) {
        this.assetManager = assetManager;
        createViews();
    }

    /**
     * Create all child-views.
     */
    private void createViews() {
        float gameWidth = DiggerGame.getGameWidth();
        // Size is set first because every child below is placed in fractions of getWidth() and
        // getHeight().
        setSize(gameWidth, gameWidth * HEIGHT_SCALE);

        bodyGroup = new Group();
        bodyGroup.setSize(getWidth(), getHeight());
        addActor(bodyGroup);

        TextureAtlas atlas = (TextureAtlas) assetManager.get(TextureHelper.getDefaultSpritePackPath());

        // Gears are added to this group after bodyGroup, so until bodyGroup.toFront() below they
        // would draw over the body.
        createGears(atlas);

        Image body = new Image(atlas.findRegion("sosalo_body"));
        body.setFillParent(true);
        bodyGroup.addActor(body);

        magnet = new Image(atlas.findRegion("sosalo_magnet"));
        magnet.setSize(getWidth() * MAGNET_WIDTH_SCALE, getHeight() * MAGNET_HEIGHT_SCALE);
        // Right-aligned to the widget edge with its bottom at 70% of the height; the bottom origin
        // makes it pivot at its base.
        magnet.setPosition(getWidth(), getHeight() * MAGNET_BOTTOM_OFFSET_PERCENT, Align.bottomRight);
        magnet.setOrigin(Align.bottom);
        magnet.setRotation(30f);
        // After starting at 30 degrees it swings between -5 and 5 degrees, one second each way,
        // for as long as it exists.
        magnet.addAction(Actions.forever(Actions.sequence(
                Actions.rotateTo(-ANIMATION_MAGNET_MAGNITUDE, 1f, Interpolation.swingOut),
                Actions.rotateTo(ANIMATION_MAGNET_MAGNITUDE, 1f, Interpolation.swingOut)
        )));
        bodyGroup.addActor(magnet);

        arrow = new Image(atlas.findRegion("sosalo_arrow"));
        arrow.setSize(getWidth() * ARROW_WIDTH_SCALE, getHeight() * ARROW_HEIGHT_SCALE);
        arrow.setPosition(getWidth() * ARROW_LEFT_OFFSET_PERCENT, getHeight() * ARROW_BOTTOM_OFFSET_PERCENT);
        // Pivot at the horizontal centre, 17% up the arrow, so it turns like a gauge needle; 90
        // degrees is the reading for a booster time of zero.
        arrow.setOrigin(arrow.getWidth() / 2f, arrow.getHeight() * .17f);
        arrow.setRotation(90f);
        bodyGroup.addActor(arrow);

        Image glare = new Image(atlas.findRegion("sosalo_glare"));
        float glareSize = getWidth() * 0.5f;
        glare.setSize(glareSize, glareSize);
        glare.setPosition(getWidth() * GLARE_LEFT_OFFSET_PERCENT, getHeight() * GLARE_BOTTOM_OFFSET_PERCENT);
        bodyGroup.addActor(glare);

        createBoostIndicator(atlas);
        createButton(atlas);

        // Moves the body, with its arrow, plates and button, in front of the gears, which then
        // show only where the body does not cover them.
        bodyGroup.toFront();

        // Added last so it draws above everything; it is 1% taller than the widget, and its top
        // starts at y 0, outside the widget, until setVisible moves it.
        caseImage = new Image(atlas.findRegion("sosalo_case"));
        caseImage.setSize(getWidth(), getHeight() * 1.01f);
        caseImage.setPosition(getWidth() / 2f, 0, Align.top);
        addActor(caseImage);
    }

    /**
     * Creating gears - main small, main big and small internal
     *
     * @param atlas texture atlas
     */
    private void createGears(TextureAtlas atlas) {
        leftGear = new Image(atlas.findRegion("sosalo_gear", 1));
        leftGear.setSize(getWidth() * LEFT_GEAR_WIDTH_PERCENT, getWidth() * LEFT_GEAR_WIDTH_PERCENT);
        leftGear.setPosition(getWidth() * -0.01f, getHeight() * 0.54f);
        leftGear.setOrigin(Align.center);
        addActor(leftGear);

        rightGear = new Image(atlas.findRegion("sosalo_gear", 3));
        rightGear.setSize(getWidth() * RIGHT_GEAR_WIDTH_PERCENT, getWidth() * RIGHT_GEAR_WIDTH_PERCENT);
        // The right gear is centre-aligned and the inside gear is placed on that same centre, so
        // the two turn about one point.
        rightGear.setPosition(getWidth() * 0.64f, getHeight() * 0.48f, Align.center);
        rightGear.setOrigin(Align.center);
        addActor(rightGear);

        insideGear = new Image(atlas.findRegion("sosalo_gear", 2));
        insideGear.setSize(getWidth() * INSIDE_GEAR_WIDTH_PERCENT, getWidth() * INSIDE_GEAR_WIDTH_PERCENT);
        insideGear.setPosition(rightGear.getX(Align.center), rightGear.getY(Align.center), Align.center);
        insideGear.setOrigin(Align.center);
        addActor(insideGear);
    }

    /**
     * Button creating. Positioning, animation and logic
     *
     * @param atlas texture atlas
     */
    private void createButton(TextureAtlas atlas) {

        button = new Image(atlas.findRegion("sosalo_button"));
        final float w = getWidth() * BUTTON_WIDTH_SCALE;
        button.setSize(w, w);
        // Starts at the pressed height; setVisible raises it during the reveal, and the listener
        // lowers and raises it while touched.
        button.setPosition(getWidth() * BUTTON_LEFT_OFFSET_PERCENT,
                getHeight() * BUTTON_BOTTOM_OFFSET - getHeight() * BUTTON_PRESSED_OFFSET);

        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The super call keeps ClickListener's own click handling; each completed click
                // then charges the booster once.
                super.clicked(event, x, y);
                CoreManager.getInstance().getGameManager().chargeInteractiveBooster();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int buttonIndex) {
                // Drops the button to the pressed height and kicks the arrow 8 degrees toward 0;
                // act then eases it back to the computed angle.
                button.setY(getHeight() * BUTTON_BOTTOM_OFFSET - getHeight() * BUTTON_PRESSED_OFFSET);
                arrow.setRotation(arrow.getRotation() - 8f);
                // Returning the super result lets ClickListener follow the press, which it needs
                // for touchUp and clicked.
                return super.touchDown(event, x, y, pointer, buttonIndex);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int buttonIndex) {
                // Back to the raised height, the same y the reveal moves the button to.
                button.setY(getHeight() * BUTTON_BOTTOM_OFFSET);
                super.touchUp(event, x, y, pointer, buttonIndex);
            }
        });
        bodyGroup.addActor(button);
    }

    /**
     * Creating boost value indicators in the body: the scoop and drill boost plates with their titles and values.
     *
     * @param atlas texture atlas
     */
    private void createBoostIndicator(final TextureAtlas atlas) {
        // Both backing shapes are a single white texture tinted grey and sized as rectangles.
        Image outerRing = new Image(TextureHelper.singleWhiteTexture());
        outerRing.setColor(new Color(0x3A3E3EFF));
        outerRing.setSize(getWidth() * 0.53125f, getHeight() * 0.1f);
        final float outerRingX = getWidth() * 0.053f;
        final float outerRingY = getHeight() * 0.031f;
        outerRing.setPosition(outerRingX, outerRingY);
        bodyGroup.addActor(outerRing);

        Image innerEllipse = new Image(TextureHelper.singleWhiteTexture());
        innerEllipse.setColor(new Color(0x4A4E4DFF));
        // The inner shape is 88.76% of the ring's width and 2.12 times its height, centred on the
        // ring and shifted up by a fifth of the ring's height.
        innerEllipse.setSize(outerRing.getWidth() * .8876f, outerRing.getHeight() * 2.12f);
        innerEllipse.setPosition(outerRing.getX(Align.center), outerRing.getY(Align.center) + outerRing.getHeight() * 0.2f, Align.center);

        bodyGroup.addActor(innerEllipse);

        resourcesGroup = new Group();
        // Each plate group is half the inner shape's width; the scoop group hugs the inner shape's
        // left edge plus 2% and the drill group its right edge minus 2%.
        resourcesGroup.setSize(innerEllipse.getWidth() * 0.5f, innerEllipse.getWidth() * 0.55f);
        resourcesGroup.setPosition(innerEllipse.getX() + innerEllipse.getWidth() * 0.02f, innerEllipse.getY(Align.center) - resourcesGroup.getHeight()* 0.14f, Align.left);
        // Bottom origin so the pop-in scale during the reveal grows each plate upward from its
        // base.
        resourcesGroup.setOrigin(Align.bottom);
        bodyGroup.addActor(resourcesGroup);


        diggerBoostBg = new Image(atlas.findRegion("digger_boost_scoop_bg"));
        diggerBoostBg.setSize(innerEllipse.getWidth() * 0.5f, innerEllipse.getWidth() * 0.55f);

        resourcesGroup.addActor(diggerBoostBg);

        mineGroup = new Group();
        mineGroup.setSize(innerEllipse.getWidth() * 0.5f, innerEllipse.getWidth() * 0.55f);
        mineGroup.setPosition(innerEllipse.getRight() - innerEllipse.getWidth() * 0.02f,
                innerEllipse.getY(Align.center) - diggerBoostBg.getHeight()* 0.14f, Align.right);
        mineGroup.setOrigin(Align.bottom);
        bodyGroup.addActor(mineGroup);

        mineBoostBg = new Image(atlas.findRegion("digger_boost_drill_bg"));
        mineBoostBg.setSize(innerEllipse.getWidth() * 0.5f, innerEllipse.getWidth() * 0.55f);

        mineGroup.addActor(mineBoostBg);

        Label.LabelStyle boostStyle = new Label.LabelStyle();
        boostStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);

        // Resources Boost bg text

        Label resourceBoostTitle = new Label(LocalizationManager.get("DASHBOARD_EFFECTS_DIGGER_SCOOP"), boostStyle);
        resourceBoostTitle.setFontScale(ScaleHelper.scaleFont(10f));
        resourceBoostTitle.setWrap(true);
        resourceBoostTitle.setAlignment(Align.center);
        // With wrap on, the width is set before pack so the height is measured at the plate width,
        // then set again because pack sizes the label to its preferred width.
        resourceBoostTitle.setWidth(diggerBoostBg.getWidth() * 1f);
        resourceBoostTitle.pack();
        resourceBoostTitle.setWidth(diggerBoostBg.getWidth() * 1f);
        resourceBoostContainer = new Container<Label>(resourceBoostTitle);
        // Transform on the container makes its rotation apply when drawn, tilting the title 7
        // degrees.
        resourceBoostContainer.setTransform(true);
        resourceBoostContainer.size(resourceBoostTitle.getWidth(), resourceBoostTitle.getHeight());
        resourceBoostContainer.rotateBy(7f);
        resourceBoostContainer.setPosition(diggerBoostBg.getX(Align.center), diggerBoostBg.getY(Align.center), Align.top);
        resourcesGroup.addActor(resourceBoostContainer);

        // Resources value text

        resourceBoostLabel = new Label(null, boostStyle);
        // Value labels start with no text; updateEffectsText fills them and resizes their
        // containers on each show.
        resourceBoostLabel.setFontScale(ScaleHelper.scaleFont(20f));
        resourceBoostLabel.pack();
        resourceBoostLabel.setAlignment(Align.center);

        resourceBoostLabel.rotateBy(75f);

        boostValueContainer = new Container<Label>(resourceBoostLabel);
        boostValueContainer.setTransform(true);
        boostValueContainer.size(resourceBoostLabel.getWidth(), resourceBoostLabel.getHeight());
        boostValueContainer.setRotation(7f);

        // The value sits above the title, centred on the plate; updateEffectsText later lifts it
        // by a further 24 scaled units.
        boostValueContainer.setPosition(diggerBoostBg.getX(Align.center), resourceBoostContainer.getTop(), Align.bottom);
        resourcesGroup.addActor(boostValueContainer);

        // Mine Boost bg text
        Label mineBoostTitle = new Label(LocalizationManager.get("DASHBOARD_EFFECTS_DIGGER_DRILL"), boostStyle);
        mineBoostTitle.setFontScale(ScaleHelper.scaleFont(10f));
        mineBoostTitle.setWrap(true);
        mineBoostTitle.setAlignment(Align.center);
        mineBoostTitle.setWidth(diggerBoostBg.getWidth() * 1f);
        mineBoostTitle.pack();
        mineBoostTitle.setWidth(diggerBoostBg.getWidth() * 1f);
        mineBoostContainer = new Container<Label>(mineBoostTitle);
        mineBoostContainer.setTransform(true);
        mineBoostContainer.size(mineBoostTitle.getWidth(), mineBoostTitle.getHeight());
        // The drill title tilts -12 degrees, the other way from the scoop title's 7 degrees.
        mineBoostContainer.setRotation(-12f);

        mineBoostContainer.setPosition(mineBoostBg.getX(Align.center), mineBoostBg.getY(Align.center), Align.top);
        mineGroup.addActor(mineBoostContainer);

        // Mine value text

        mineBoostLabel = new Label(null, boostStyle);
        mineBoostLabel.setFontScale(ScaleHelper.scaleFont(20f));
        mineBoostLabel.pack();
        mineBoostLabel.setAlignment(Align.center);

        mineValueContainer = new Container<Label>(mineBoostLabel);
        mineValueContainer.setTransform(true);
        // No size or position yet: until a drill effect exists, updateEffectsText leaves this
        // container at its default size and place.
        mineGroup.addActor(mineValueContainer);
    }

    /**
     * Hiding only stops the body pulse and restores its origin; showing resets every animated part
     * and replays the reveal.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (visible) {
            updateEffectsText();

            // The origin is saved before being moved to the centre so the pulse scales the body
            // about its middle.
            originX = bodyGroup.getOriginX();
            originY = bodyGroup.getOriginY();
            bodyGroup.setOrigin(Align.center);

            // Clearing first keeps a repeated show from stacking a second endless spin on each
            // gear or a second pulse on the body.
            leftGear.clearActions();
            rightGear.clearActions();
            insideGear.clearActions();
            arrow.clearActions();
            bodyGroup.clearActions();

            // One random sign sets the direction: left and inside gears turn one way and the right
            // gear the other, each taking 2, 3 or 4 whole seconds per turn.
            int sign = MathUtils.randomSign();
            leftGear.addAction(Actions.forever(Actions.rotateBy(360 * sign, MathUtils.random(2, 4))));
            rightGear.addAction(Actions.forever(Actions.rotateBy(-360 * sign, MathUtils.random(2, 4))));
            insideGear.addAction(Actions.forever(Actions.rotateBy(360 * sign, MathUtils.random(2, 4))));

            button.setY(getHeight() * BUTTON_BOTTOM_OFFSET - getHeight() * BUTTON_PRESSED_OFFSET);
            // The button stays pressed and untouchable until the reveal has raised it.
            button.setTouchable(Touchable.disabled);

            arrow.setRotation(90f);
            // The arrow restarts at 90 degrees, and act waits 1.4 seconds before steering it.
            angleDelayTimer = ANGLE_RECALC_TIMER;

            // The case's top starts at the widget top, covering it, and after 0.5 seconds it
            // slides 0.4 seconds until its top is at minus the height.
            caseImage.setPosition(getWidth() / 2f, getHeight(), Align.top);
            caseImage.addAction(Actions.delay(ANIMATION_CASE_HIDE_DELAY, Actions.sequence(
                    Actions.moveToAligned(getWidth() / 2f, -getHeight(), Align.top, 0.4f, Interpolation.swingOut),
                    Actions.run(() -> {
                        // Runs once the case is gone, 0.9 seconds after show: the body then pulses
                        // to 1.01 and back every 0.4 seconds.
                        bodyGroup.addAction(Actions.forever(Actions.sequence(
                                Actions.scaleTo(ANIMATION_SCALE_VALUE, ANIMATION_SCALE_VALUE, ANIMATION_SCALE_DURATION, Interpolation.swingOut),
                                Actions.scaleTo(1f, 1f, ANIMATION_SCALE_DURATION, Interpolation.swingOut)
                        )));

                        // The scoop plate pops to 1.15 and back over 0.6 seconds; toFront draws it
                        // above its neighbours while it grows.
                        resourcesGroup.addAction(Actions.sequence(
                                Actions.run(() -> resourcesGroup.toFront()),
                                Actions.scaleTo(1.15f, 1.15f, 0.3f),
                                Actions.scaleTo(1f, 1f, 0.3f))
                        );

                        // The drill plate waits the 0.6 seconds the scoop pop takes, so the two
                        // pop one after the other.
                        mineGroup.addAction(Actions.delay(ANIMATION_BOOST_POPUP_DURATION,
                                Actions.sequence(
                                        Actions.run(() -> mineGroup.toFront()),
                                        Actions.scaleTo(1.15f, 1.15f, 0.3f),
                                        Actions.scaleTo(1f, 1f, 0.3f))));

                        // After 0.3 seconds the button rises over 0.3 seconds, and only then is it
                        // made touchable, about 1.5 seconds after show.
                        button.addAction(Actions.delay(0.3f, Actions.sequence(
                                Actions.moveTo(button.getX(), getHeight() * BUTTON_BOTTOM_OFFSET, 0.3f, Interpolation.swingOut),
                                Actions.run(() -> button.setTouchable(Touchable.enabled))
                        )));

                        // The arrow sweeps from 90 to 0 degrees over 0.9 seconds; from 1.4 seconds
                        // after show act's easing also acts on it.
                        arrow.addAction(Actions.rotateTo(0f, 0.9f, Interpolation.swing));
                    })
            )));
        } else {
            bodyGroup.clearActions();
            bodyGroup.setOrigin(originX, originY);
        }
    }

    /**
     * Reads both booster effects from the game state and, for each one present, rewrites its value
     * label and re-lays its container.
     */
    private void updateEffectsText() {
        Effect interactiveBoosterEffect = CoreManager.getInstance().getGameManager().getState().getInteractiveBoosterScoopEffect();
        if (interactiveBoosterEffect != null) {
            // A part power's power is the part of the base power it adds, so 0.25 shows " +25%".
            // The cast truncates toward zero. When the effect is null the label keeps its previous
            // text, which is empty on the first show.
            resourceBoostLabel.setText(String.format(Locale.ENGLISH, " +%d%%",
                    (int) (interactiveBoosterEffect.getEffectData().getPower() * 100)));

            // Re-packing sizes the label to the new text, and the container is resized to match
            // before it is placed.
            resourceBoostLabel.pack();
            boostValueContainer.size(resourceBoostLabel.getWidth(), resourceBoostLabel.getHeight());
            boostValueContainer.setOrigin(Align.center);
            boostValueContainer.setRotation(7f);
            boostValueContainer.setOrigin(Align.bottomLeft);
            // Centred on the scoop plate, 24 scaled units above the top of the scoop title.
            boostValueContainer.setPosition(diggerBoostBg.getX(Align.center), resourceBoostContainer.getTop() + ScaleHelper.scale(24), Align.bottom);
        }

        // Drill power is read as a multiplier: a power of 1.5 gives (1.5 - 1) * 100 = 50, shown as
        // " +50%".
        Effect interactiveBoosterMineEffect = CoreManager.getInstance().getGameManager().getState().getInteractiveBoosterMineEffect();
        if (interactiveBoosterMineEffect != null) {
            mineBoostLabel.setText(String.format(Locale.ENGLISH, " +%d%%",
                    (int) ((interactiveBoosterMineEffect.getEffectData().getPower() - 1f) * 100)));
            mineBoostLabel.pack();
            mineValueContainer.size(mineBoostLabel.getWidth(), mineBoostLabel.getHeight());
            mineValueContainer.setOrigin(Align.center);
            mineValueContainer.setRotation(-12f);
            mineValueContainer.setOrigin(Align.bottomLeft);
            // Centred on the drill plate, 24 scaled units above the top of the drill title.
            mineValueContainer.setPosition(mineBoostBg.getX(Align.center), mineBoostContainer.getTop() + ScaleHelper.scale(24), Align.bottom);
        }
    }

    @Override
    public void act(float delta) {
        // The super call runs child actions every frame, even when hidden; only the arrow steering
        // below stops.
        super.act(delta);
        if (!isVisible()) {
            return;
        }
        float interactiveBoosterBaseTime = GameConfiguration.getInstance().getInteractiveBoosterData().getBaseTime();
        // Fraction of the configured base time held in the game state: 0 when empty, 1 when equal
        // to the base time.
        float state = CoreManager.getInstance().getGameManager().getState().getInteractiveBoosterTime() / interactiveBoosterBaseTime;

        angleDelayTimer -= delta;

        if (angleDelayTimer <= 0) {
            // Maps that fraction to the gauge: 0 gives 90 degrees, 0.5 gives 45 and 1 gives 0,
            // plus a whole-degree jitter from -5 to 5 that makes the needle tremble.
            arrowAngle = -state * 90f + 90f + MathUtils.random(-5, 5);
            // Moves a fraction delta * 10 of the remaining gap each frame, so at 60 frames per
            // second each frame closes about a sixth of it.
            arrow.setRotation(MathUtils.lerp(arrow.getRotation(), arrowAngle, delta * 10f));
        }
    }
}
