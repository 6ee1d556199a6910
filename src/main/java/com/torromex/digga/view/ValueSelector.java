/*
 * A numeric stepper with a minus button on the left, a plus button on the right, and the current
 * value in a light panel between them, formatted by CurrencyHelper. Every change goes through
 * setValue, which clamps to the limits, recolours the buttons, and updates the label and notifies
 * the listener only when the stored value changes. A tap steps once through clicked. Holding a
 * button arms pressTimer in touchDown, act then repeats the step every PRESS_TIMER seconds, and
 * touchUp disarms it. Both limits start at zero, so setupLimits must run before the buttons can
 * move the value.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.CurrencyHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.number.BBNumber;
import com.torromex.common.number.NumberFactory;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

public class ValueSelector extends Group {

    /**
     * Seconds between repeated steps while a button is held, and also the wait before the first
     * repeat after touch-down.
     */
    private static final float PRESS_TIMER = 0.18f;

    private static final float WIDTH = 200f;
    private static final float HEIGHT = 35f;
    private static final float EPS = 0.005f;

    private static final Color GREEN_COLOR = new Color(0x86C45CFF);
    /**
     * TINT marks a held button, DISABLED a button at its limit, and GREEN_COLOR a usable one.
     */
    private static final Color TINT = new Color(0x5FA838FF);
    private static final Color DISABLED = new Color(0xD7D7D7FF);

    private Image minusButtonBg;
    private Image plusButtonBg;

    private ClickListener minusListener;
    private ClickListener plusListener;

    private Label.LabelStyle valueStyle;
    /**
     * The step is 100 until setStep is called.
     */
    private BBNumber step = NumberFactory.fromDouble(100.0);

    private Label valueLabel;
    private BBNumber value = NumberFactory.ZERO;
    private BBNumber minLimit = NumberFactory.ZERO;
    private BBNumber maxLimit = NumberFactory.ZERO;

    private Action<BBNumber> changeListener;

    /**
     * Positive while a button is held and counting down to the next repeat; touchUp sets it to -1
     * so act stops repeating.
     */
    private float pressTimer;

    public ValueSelector(AssetManager assetManager) {
        ScaleHelper.setSize(this, WIDTH, HEIGHT);
        valueStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium),
                new Color(0x4A4646FF));
        createViews(assetManager);
    }

    /**
     * The stored value is clamped, but the colour tests use the incoming argument, so an
     * out-of-range argument still disables the matching button. For example, with limits 0..500
     * and argument 700, the stored value is 500, plus turns DISABLED, and minus keeps its colour
     * because the green branch needs a value strictly inside the range. When min equals max, both
     * buttons are disabled.
     */
    public void setValue(BBNumber value) {
        BBNumber previous = this.value;

        if (value.compareTo(minLimit) < 0) {
            this.value = minLimit;
        } else if (value.compareTo(maxLimit) > 0){
            this.value = maxLimit;
        } else {
            this.value = value;
        }

        if (value.compareTo(minLimit) <= 0) {
            minusButtonBg.setColor(DISABLED);
        }

        if (value.compareTo(maxLimit) >= 0) {
            plusButtonBg.setColor(DISABLED);
        }

        // A button that is being held keeps its TINT; only idle buttons are reset to green.
        if ((value.compareTo(minLimit) > 0) && (value.compareTo(maxLimit) < 0)) {
            if (!plusListener.isPressed()) {
                plusButtonBg.setColor(GREEN_COLOR);
            }

            if (!minusListener.isPressed()) {
                minusButtonBg.setColor(GREEN_COLOR);
            }
        }

        // When clamping yields the stored value again, such as setValue(600) while already at a
        // max of 500, the label and listener are skipped.
        if (previous.compareTo(this.value) == 0){
            return;
        }

        // The overridden pack re-centres the label after its text width changes.
        valueLabel.setText(CurrencyHelper.getLetterFormattedAmount(this.value));
        valueLabel.pack();
        pack();
        DelegateHelper.invoke(changeListener, this.value);
    }

    public BBNumber getStep() {
        return step;
    }

    /**
     * Each frame subtracts delta; once the timer reaches zero while a button is still held, one
     * step is applied and the timer is rearmed. Minus takes priority if both are held. If the
     * timer runs out with neither held, act returns early on later frames until touchDown rearms
     * it.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        if (pressTimer <= 0) {
            return;
        }

        pressTimer -= delta;
        if (minusListener.isPressed() && pressTimer <= 0) {
            onMinusPress();
            pressTimer = PRESS_TIMER;
        } else if (plusListener.isPressed() && pressTimer <= 0) {
            onPlusPress();
            pressTimer = PRESS_TIMER;
        }
    }

    public BBNumber getValue() {
        return value;
    }

    public void setChangeListener(Action<BBNumber> changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * A max below min collapses both limits to max. setValue re-clamps the current value and
     * refreshes the colours. The listener is then invoked regardless, so it fires even when the
     * value is unchanged, and twice when setValue changed it.
     */
    public void setupLimits(BBNumber minLimit, BBNumber maxLimit) {
        this.maxLimit = maxLimit;

        if (maxLimit.compareTo(minLimit) < 0) {
            this.minLimit = maxLimit;
        } else {
            this.minLimit = minLimit;
        }
        setValue(value);
        DelegateHelper.invoke(changeListener, value);
    }

    public void setStep(BBNumber step) {
        this.step = step;
    }

    /**
     * Not a layout pass: it only re-centres the value label in the selector.
     */
    protected void pack() {
        valueLabel.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
    }

    protected Label getValueLabel() {
        return valueLabel;
    }

    private void onPlusPress() {
        setValue(value.add(step));
    }

    /**
     * The quotient from divide(step, 0) is multiplied back by step, so when that quotient is whole
     * the result is a multiple of step; onPlusPress adds the step unchanged.
     */
    private void onMinusPress() {
        BBNumber n = value.subtract(step);
        setValue(step.multiply(n.divide(step, 0)));
    }

    private void createViews(AssetManager manager) {
        createMinusButton(manager);
        createPlusButton(manager);
        createValueSection();
    }

    /**
     * Builds the left button, 54x35 at the selector's origin, with the button region as its
     * background and a 13x3 white bar as the minus sign.
     */
    private void createMinusButton(AssetManager assetManager) {
        final Group minusContainer = new Group();

        ScaleHelper.setSize(minusContainer, 54f, 35f);

        TextureRegion rButton = TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "warehouse_amount_button");
        minusButtonBg = new Image(new TextureRegionDrawable(rButton));
        minusButtonBg.setColor(GREEN_COLOR);
        minusButtonBg.setFillParent(true);
        minusContainer.addActor(minusButtonBg);

        Image img = new Image(TextureHelper.singleWhiteTexture());
        ScaleHelper.setSize(img, 13f, 3f);
        img.setPosition(minusContainer.getWidth() / 2f, minusContainer.getHeight() / 2f, Align.center);
        minusContainer.addActor(img);

        minusContainer.addListener(minusListener = new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // compareTo below 1 means the value is at or under minLimit; returning false
                // rejects the touch, so at the limit there is no tint, no timer and no click.
                if (value.compareTo(minLimit) < 1) {
                    return false;
                }
                minusButtonBg.setColor(TINT);
                pressTimer = PRESS_TIMER;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Disarming the timer stops the repeat in act. The colour is chosen from the
                // current value because repeated steps while held may have reached the limit.
                pressTimer = -1f;
                if (value.compareTo(minLimit) <= 0) {
                    minusButtonBg.setColor(DISABLED);
                } else {
                    minusButtonBg.setColor(GREEN_COLOR);
                }
                super.touchUp(event, x, y, pointer, button);
            }

            // clicked still fires on release after a hold, so a hold ends with one more step
            // unless the limit was reached during it, which is why the limit is checked again
            // here.
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (value.compareTo(minLimit) < 1) {
                    return;
                }
                onMinusPress();
            }
        });

        addActor(minusContainer);
    }

    private void createPlusButton(AssetManager assetManager) {
        final Group plusContainer = new Group();
        ScaleHelper.setSize(plusContainer, 54f, 35f);
        // The button is right-aligned to the selector's edge and vertically centred, which relies
        // on the selector's size already being set in the constructor.
        plusContainer.setPosition(getWidth(), getHeight() / 2f, Align.right);

        TextureRegion rButton = TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "warehouse_amount_button");
        // The region is copied and wrapped in a Sprite before flipping, so mirroring the plus
        // background leaves the region used by the minus button untouched.
        TextureRegion rRev = new TextureRegion(rButton);

        Sprite sprite = new Sprite(rRev);
        sprite.flip(true, false);

        plusButtonBg = new Image(new TextureRegionDrawable(sprite));
        plusButtonBg.setFillParent(true);
        plusButtonBg.setColor(GREEN_COLOR);
        plusContainer.addActor(plusButtonBg);

        // The plus sign is two 3-unit-thick white bars, one horizontal and one vertical, centred
        // in a 13x13 group that is itself centred in the button.
        final Group plusMark = new Group();
        ScaleHelper.setSize(plusMark, 13f, 13f);

        Image img = new Image(TextureHelper.singleWhiteTexture());
        img.setSize(plusMark.getWidth(), ScaleHelper.scale(3));
        img.setPosition(plusMark.getWidth() / 2, plusMark.getHeight() / 2, Align.center);
        plusMark.addActor(img);


        Image yimg = new Image(TextureHelper.singleWhiteTexture());
        yimg.setSize(ScaleHelper.scale(3), plusMark.getHeight());
        yimg.setPosition(plusMark.getWidth() / 2, plusMark.getHeight() / 2, Align.center);
        plusMark.addActor(yimg);

        plusMark.setPosition(plusContainer.getWidth() / 2f, plusContainer.getHeight() / 2f, Align.center);
        plusContainer.addActor(plusMark);

        plusContainer.addListener(plusListener = new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // compareTo above -1 means the value is at or over maxLimit, so touches at the
                // limit are rejected.
                if (value.compareTo(maxLimit) > -1) {
                    return false;
                }

                pressTimer = PRESS_TIMER;
                plusButtonBg.setColor(TINT);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                pressTimer = -1f;
                if (value.compareTo(maxLimit) >= 0) {
                    plusButtonBg.setColor(DISABLED);
                } else {
                    plusButtonBg.setColor(GREEN_COLOR);
                }
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (value.compareTo(maxLimit) > -1) {
                    return;
                }
                onPlusPress();
            }
        });

        addActor(plusContainer);
    }

    private void createValueSection() {
        Image bg = new Image(TextureHelper.singleWhiteTexture());
        bg.setColor(new Color(0xF3F3F3FF));
        // The panel is 106 units narrower than the selector (94 of 200) and centred between the
        // two buttons.
        bg.setSize(getWidth() - ScaleHelper.scale(106), getHeight());
        bg.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        addActor(bg);
        // The initial text "0" matches the zero starting value; it is replaced only when setValue
        // changes the value.
        valueLabel = new Label(String.valueOf(0), valueStyle);
        valueLabel.setFontScale(ScaleHelper.scaleFont(12f));
        valueLabel.pack();
        valueLabel.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        addActor(valueLabel);
    }
}
