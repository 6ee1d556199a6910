/*
 * Lays out a spinning prize wheel and two spin buttons, and leaves state, spins, fonts, scaling
 * and text to a subclass through abstract methods. The constructor resets disabled outcomes,
 * builds the wheel and the buttons, turns the wheel back to the last outcome and greys the
 * disabled sectors. Every act call refreshes both buttons from the subclass's getters. A tap sets
 * spinning and asks the subclass for a spin. Its outcome callback animates the inner group to that
 * sector, and when the animation ends spinning is cleared and the listener is told. A failure
 * callback only clears spinning.
 */
package com.torromex.fortune.controller;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.fortune.model.FailDelegate;
import com.torromex.fortune.model.FortuneOutcomeDelegate;
import com.torromex.fortune.model.FortuneWheelOutcome;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The wheel with its two buttons: a free spin for an advertisement (with a timer while it is not
 * ready) and a spin for crystals. The game supplies state, spins, fonts and scaling through the
 * abstract methods; the listener hears when the wheel starts turning and when it stopped on the
 * outcome.
 */
public abstract class FortuneWheelController extends Group {
    /**
     * Length of the rotate action in seconds; SPIN_TURNS adds that many full turns to each spin.
     */
    private static final float SPIN_TIME = 5f;
    private static final int SPIN_TURNS = 4;
    private static final Color DISABLED_COLOR = new Color(0.35f, 0.35f, 0.35f, 1f);

    private final FortuneWheelControllerListener listener;
    private final TextureAtlas atlas;

    /**
     * Stays still and carries the hub and the pin. wheelInnerGroup, which holds the background,
     * icons and separators, is the part that rotates.
     */
    private Group wheelGroup;
    private Group wheelInnerGroup;
    private final List<FortuneWheelElementView> elements = new ArrayList<>();

    private Button adsButton;
    private Label adsLabel;
    private Label timerLabel;
    private Button payButton;
    private Label payLabel;
    private Label priceLabel;

    /**
     * True from a tap until the spin ends or a failure callback runs. While it is true, taps are
     * ignored and both buttons are disabled.
     */
    private boolean spinning;
    /**
     * Set on the advertisement path only; the game reads it and clears it through the accessors.
     */
    private boolean rewarded;
    /**
     * Zero until setSafeArea is called, so the first button layout done by createButtons sits on
     * the bottom edge.
     */
    private float safeBottom;

    public FortuneWheelController(float width, float height, TextureAtlas atlas, FortuneWheelControllerListener listener) {
        this.listener = listener;
        this.atlas = atlas;
        setSize(width, height);

        // Each opening of the wheel starts with every outcome enabled.
        resetDisabledOutcomes();

        createWheel();
        createButtons();

        // The wheel shows the sector of the last spin, if any.
        FortuneWheelOutcome current = getCurrentOutcome();
        if (current != null) {
            // A rotation equal to the outcome's angle brings that sector under the pin, the same
            // rule rotateToOutcome uses for its target.
            wheelInnerGroup.setRotation(current.getAngle());
        }

        updateDisabledOutcomes();
        updateButtons();
    }

    // MARK: - Public

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    /**
     * Greys the disabled outcomes and refreshes the buttons; called after an outcome was taken.
     */
    public void updateDisabledOutcomes() {
        for (FortuneWheelElementView element : elements) {
            FortuneWheelOutcome outcome = element.getOutcome();
            element.setColor(outcome != null && outcome.isDisabled() ? DISABLED_COLOR : Color.WHITE);
        }
        updateButtons();
    }

    public void setSafeArea(float left, float right, float top, float bottom) {
        safeBottom = bottom;
        // Centres the wheel in the area inside the insets. For example, left 20 and right 0 moves
        // it 10 units right. It is then lifted 40 scaled units, as in createWheel.
        wheelGroup.setPosition((getWidth() + left - right) / 2f, (getHeight() - top + bottom) / 2f + scaleParameter(40), Align.center);
        layoutButtons();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Refreshing every frame keeps the countdown text and the enabled states current without
        // any call from the game.
        updateButtons();
    }

    // MARK: - Views

    private void createWheel() {
        // The wheel takes 90% of the shorter side; a 400 by 800 view gives a 360-unit wheel.
        float size = Math.min(getWidth(), getHeight()) * 0.9f;

        wheelGroup = new Group();
        wheelGroup.setSize(size, size);
        wheelGroup.setPosition(getWidth() / 2f, getHeight() / 2f + scaleParameter(40), Align.center);
        addActor(wheelGroup);

        wheelInnerGroup = new Group();
        wheelInnerGroup.setSize(size, size);
        // The origin is set at the centre so the inner group turns about the hub.
        wheelInnerGroup.setOrigin(size / 2f, size / 2f);
        wheelGroup.addActor(wheelInnerGroup);

        Image background = createImage("fortunewheel_bg");
        background.setSize(size, size);
        wheelInnerGroup.addActor(background);

        // Icons are placed on a circle whose radius is 32% of the wheel size.
        float radius = size * 0.32f;
        float elementSize = scaleByGraphic(scaleParameter(24));
        List<FortuneWheelOutcome> outcomes = getPossibleOutcomes();
        // The first separator is half of the first sector's interval clockwise from the top. With
        // eight 45° sectors starting at angle 0, the separators fall at 67.5, 22.5, -22.5 …
        // degrees, each on the clockwise edge of its own sector.
        float separatorAngle = outcomes.isEmpty() ? 0 : 90f - outcomes.get(0).getAngleInterval() / 2f;
        for (FortuneWheelOutcome outcome : outcomes) {
            FortuneWheelElementView element = new FortuneWheelElementView(atlas);
            element.setOutcome(outcome);
            element.setSize(elementSize, elementSize);
            element.setOrigin(Align.center);
            // Sector angles run clockwise from the pin at the top.
            float angle = (90f - outcome.getAngle()) * MathUtils.degreesToRadians;
            element.setPosition(size / 2f + MathUtils.cos(angle) * radius, size / 2f + MathUtils.sin(angle) * radius, Align.center);
            // Rotates the icon by the same angle as its sector, so its top points away from the
            // hub.
            element.setRotation(-outcome.getAngle());
            wheelInnerGroup.addActor(element);
            elements.add(element);

            Image separator = createImage("fortunewheel_separator");
            separator.setSize(size / 2f, scaleParameter(2));
            separator.setPosition(size / 2f, size / 2f);
            // With the origin at the separator's left end, the separator rotates about the wheel
            // centre and is drawn as a radius.
            separator.setOrigin(0, 0);
            separator.setRotation(separatorAngle);
            separatorAngle -= outcome.getAngleInterval();
            wheelInnerGroup.addActor(separator);
        }

        // The hub and the pin go on wheelGroup, not on the inner group, so they stay put while the
        // wheel turns.
        Image point = createImage("fortunewheel_point");
        point.setSize(scaleParameter(40), scaleParameter(40));
        point.setPosition(size / 2f, size / 2f, Align.center);
        wheelGroup.addActor(point);

        Image pin = createImage("fortunewheel_pin");
        pin.setSize(scaleParameter(30), scaleParameter(42));
        // The pin's bottom sits 30 scaled units below the wheel's top edge, so the pin overlaps
        // the rim.
        pin.setPosition(size / 2f, size - scaleParameter(30), Align.bottom);
        wheelGroup.addActor(pin);
    }

    private void createButtons() {
        Label.LabelStyle titleStyle = new Label.LabelStyle(getButtonTitleFont(), Color.WHITE);
        Label.LabelStyle timerStyle = new Label.LabelStyle(getTimerFont(), Color.WHITE);
        Label.LabelStyle priceStyle = new Label.LabelStyle(getPriceFont(), Color.WHITE);

        adsButton = new Button(new TextureRegionDrawable(new TextureRegion(createAdsButtonBackground())));
        adsLabel = new Label(localize("FORTUNE_WHEEL_FREE_SPIN"), titleStyle);
        adsLabel.setFontScale(getButtonTitleFontScale());
        adsLabel.setAlignment(Align.center);
        timerLabel = new Label("", timerStyle);
        timerLabel.setFontScale(getTimerFontScale());
        timerLabel.setAlignment(Align.center);
        // row() puts the timer on its own line under the title.
        adsButton.add(adsLabel).row();
        adsButton.add(timerLabel);
        adsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onAdsButtonClicked();
            }
        });
        addActor(adsButton);

        payButton = new Button(new TextureRegionDrawable(new TextureRegion(createPayButtonBackground())));
        payLabel = new Label(localize("FORTUNE_WHEEL_SPIN"), titleStyle);
        payLabel.setFontScale(getButtonTitleFontScale());
        payLabel.setAlignment(Align.center);
        priceLabel = new Label("", priceStyle);
        priceLabel.setFontScale(getPriceFontScale());
        priceLabel.setAlignment(Align.center);
        payButton.add(payLabel).row();
        payButton.add(priceLabel);
        payButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onPayButtonClicked();
            }
        });
        addActor(payButton);

        // This first layout uses a safeBottom of zero; setSafeArea lays the buttons out again.
        layoutButtons();
    }

    private void layoutButtons() {
        // Each button is 40% of the narrower of the game width and the view width. The two buttons
        // sit 8 scaled units either side of the centre.
        float buttonWidth = Math.min(getGameWidth(), getWidth()) * 0.4f;
        float buttonHeight = scaleParameter(50);
        float y = safeBottom + scaleParameter(30);
        adsButton.setSize(buttonWidth, buttonHeight);
        adsButton.setPosition(getWidth() / 2f - scaleParameter(8), y, Align.bottomRight);
        payButton.setSize(buttonWidth, buttonHeight);
        payButton.setPosition(getWidth() / 2f + scaleParameter(8), y, Align.bottomLeft);
    }

    private void updateButtons() {
        boolean hasOutcomes = isHasEnabledOutcomes();
        boolean freeSpin = isFreeSpinAvailable();

        if (freeSpin) {
            timerLabel.setText("");
        } else {
            // Converts milliseconds to seconds. For example, 3,725,000 ms is 3725 s, which shows
            // as "01:02:05".
            long seconds = getTimeToAdvertiseSpin() / 1000;
            timerLabel.setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        }
        // The free-spin button needs no spin running, at least one enabled outcome and a ready
        // timer.
        setButtonEnabled(adsButton, !spinning && hasOutcomes && freeSpin);

        // Once any outcome is disabled, the pay button's title switches to the "again" key.
        payLabel.setText(localize(getDisabledOutcomesCount() > 0 ? "FORTUNE_WHEEL_SPIN_AGAIN" : "FORTUNE_WHEEL_SPIN"));
        BigInteger price = getSpinPrice();
        // A null, zero or negative price leaves the price line empty.
        priceLabel.setText(price != null && price.signum() > 0 ? getSpinPriceFormattedString() : "");
        // Unlike the free-spin button, the pay button does not depend on the timer.
        setButtonEnabled(payButton, !spinning && hasOutcomes);
    }

    private static void setButtonEnabled(Button button, boolean enabled) {
        button.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        // Disabled buttons are drawn at half alpha, and Touchable.disabled stops their clicks.
        button.getColor().a = enabled ? 1f : 0.5f;
    }

    private Image createImage(String regionName) {
        TextureRegion region = atlas.findRegion(regionName);
        // A missing region gives an empty Image instead of failing.
        return region != null ? new Image(region) : new Image();
    }

    // MARK: - Spins

    private void onAdsButtonClicked() {
        // Ignores a second tap that arrives before the next act call disables the buttons.
        if (spinning) return;
        onButtonTap();
        spinning = true;
        spinForAdvertisement(outcome -> {
            // rewarded is set on the advertisement path only, just before the wheel starts
            // turning.
            rewarded = true;
            rotateToOutcome(outcome);
        }, (code, message) -> spinning = false, (code, message) -> spinning = false);
    }

    private void onPayButtonClicked() {
        if (spinning) return;
        onButtonTap();
        spinning = true;
        // A successful crystal spin turns the wheel; a failure only clears spinning.
        spinForCrystal(this::rotateToOutcome, (code, message) -> spinning = false);
    }

    private void rotateToOutcome(FortuneWheelOutcome outcome) {
        // A null outcome ends the spin without telling the listener, so neither the start nor the
        // finish message is sent.
        if (outcome == null) {
            spinning = false;
            return;
        }
        listener.fortuneWheelStartSpin();

        // Lands inside the sector, off its separators, after several full clockwise turns.
        float current = wheelInnerGroup.getRotation() % 360f;
        wheelInnerGroup.setRotation(current);
        // The ±0.4 factor keeps the landing point at least 10% of the sector's width away from
        // either edge.
        float target = outcome.getAngle() + MathUtils.random(-0.4f, 0.4f) * outcome.getAngleInterval();
        float targetRotation = target;
        while (targetRotation > current) targetRotation -= 360f;
        targetRotation -= 360f * SPIN_TURNS;

        wheelInnerGroup.addAction(Actions.sequence(
                Actions.rotateTo(targetRotation, SPIN_TIME, Interpolation.pow3Out),
                Actions.run(this::onSpinFinished)));
    }

    private void onSpinFinished() {
        // Java's % keeps the sign, so -1700 becomes -260. This keeps the rotation small while
        // staying on the same sector.
        wheelInnerGroup.setRotation(wheelInnerGroup.getRotation() % 360f);
        spinning = false;
        // The listener is called after spinning is cleared, so the buttons re-enable on the next
        // act call.
        listener.fortuneWheelFinishSpin();
    }

    // MARK: - Game side

    protected abstract void resetDisabledOutcomes();

    /**
     * Null means there was no earlier spin, and the wheel keeps rotation 0.
     */
    protected abstract FortuneWheelOutcome getCurrentOutcome();

    /**
     * Read once in createWheel. The list's order sets the separator order, and the first outcome's
     * interval fixes where the first separator sits.
     */
    protected abstract List<FortuneWheelOutcome> getPossibleOutcomes();

    /**
     * A null, zero or negative value hides the price line.
     */
    protected abstract BigInteger getSpinPrice();

    protected abstract String getSpinPriceFormattedString();

    protected abstract boolean isFreeSpinAvailable();

    /**
     * @return milliseconds to the free spin
     */
    protected abstract long getTimeToAdvertiseSpin();

    /**
     * Every callback path has to end in a rotation or a failure call; otherwise spinning stays
     * true and both buttons stay disabled.
     */
    protected abstract void spinForAdvertisement(FortuneOutcomeDelegate callback, FailDelegate rewardFailedCallback, FailDelegate failCallback);

    protected abstract void spinForCrystal(FortuneOutcomeDelegate callback, FailDelegate failCallback);

    protected abstract Texture createAdsButtonBackground();

    protected abstract Texture createPayButtonBackground();

    protected abstract BitmapFont getButtonTitleFont();

    protected abstract float getButtonTitleFontScale();

    protected abstract BitmapFont getTimerFont();

    protected abstract float getTimerFontScale();

    protected abstract BitmapFont getPriceFont();

    protected abstract float getPriceFontScale();

    /**
     * Used for every layout offset and size in this class.
     */
    protected abstract float scaleParameter(float value);

    protected abstract float getGameWidth();

    protected abstract String localize(String key);

    protected abstract void onButtonTap();

    protected abstract int getDisabledOutcomesCount();

    /**
     * A false result disables both buttons.
     */
    protected abstract boolean isHasEnabledOutcomes();

    /**
     * Applied on top of scaleParameter for the size of the outcome icons only.
     */
    protected abstract float scaleByGraphic(float value);

    /**
     * fortuneWheelStartSpin is sent when the rotation action starts, and fortuneWheelFinishSpin
     * after it ends, once spinning has been cleared.
     */
    public interface FortuneWheelControllerListener {
        void fortuneWheelStartSpin();

        void fortuneWheelFinishSpin();
    }
}
