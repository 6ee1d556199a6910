/*
 * A horizontal stepper widget. It draws a tinted rounded background and a lighter field in the
 * centre, which shows an integer value followed by a localized unit string, with an icon to its
 * left. Minus and plus controls move the value by a step. Every change goes through setValue: it
 * clamps to the current limits, rewrites the label, resizes and recentres the group holding the
 * icon and label, then notifies the change listener. setupLimits re-applies the current value so
 * the new bounds take effect at once.
 */
package com.torromex.clanplatform.ui.view.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.interfaces.IL10nHelper;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

public class ValueSelector extends Group {

    /**
     * Design sizes, not pixels: they are handed to scaleHelper.setSize, while child layout later
     * reads the resulting getWidth and getHeight.
     */
    private final static float WIDTH = 216;
    private final static float HEIGHT = 56;

    private Image type;
    private Group valueGroup;
    private Label valueLabel;
    private float value;
    /**
     * Amount added or subtracted per plus or minus click; 100 until setStep is called.
     */
    private float step = 100;
    private Image minus;
    private Image plus;

    /**
     * Bounds used by the clamp in setValue; these defaults stay in force until setupLimits
     * replaces them.
     */
    private float minLimit = Float.MIN_VALUE;
    private float maxLimit = Float.MAX_VALUE;

    private Action<Float> changeListener;

    private Label.LabelStyle valueStyle;

    private IScaleHelper scaleHelper;
    private IL10nHelper l10nHelper;

    private TextureAtlas atlas;

    public ValueSelector(Texture type, Label.LabelStyle labelStyle) {
        ClansCore core = ClansCore.getInstance();

        scaleHelper = core.getScaleHelper();
        l10nHelper = core.getL10nHelper();

        // The size must be set before createViews, because every child is placed relative to
        // getWidth and getHeight.
        scaleHelper.setSize(this, WIDTH, HEIGHT);
        atlas = ClansCore.getInstance().getResourceManager().getHelperProvider()
                .getTextureHelper().getDefaultAtlas();
        valueStyle = labelStyle;
        createViews(type);
    }

    public void setValue(float value) {
        // Example: with limits 0..200, passing 250 stores 200. The text truncates through the int
        // cast, so 150.7 displays as 150.
        this.value = MathUtils.clamp(value, minLimit, maxLimit);
        valueLabel.setText(String.format("%s %s", (int) this.value,
                l10nHelper.get("CLANS_CLAN_KM")));
        // pack sizes the label to its new text; valueGroup's width below depends on that measured
        // width.
        valueLabel.pack();
        // The group is label width plus icon width plus a scaled 4 gap, and icon height tall. The
        // icon stays at the group's origin on the left, and the label is right-aligned, so the gap
        // falls between them.
        valueGroup.setSize(valueLabel.getWidth() + this.type.getWidth() + scaleHelper.scale(4),
                this.type.getHeight());
        valueLabel.setPosition(valueGroup.getWidth(), valueGroup.getHeight() / 2, Align.right);
        // Recentring keeps the icon-and-text block in the middle as the text width changes.
        valueGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        // Fires on every call, including from setupLimits and clicks, with the clamped value even
        // when it did not change.
        DelegateHelper.invoke(changeListener, this.value);
    }

    public float getValue() {
        return value;
    }

    public void setChangeListener(Action<Float> changeListener) {
        this.changeListener = changeListener;
    }

    public void setupLimits(float minLimit, float maxLimit) {
        this.minLimit = minLimit;
        this.maxLimit = maxLimit;
        // Re-running setValue clamps the existing value into the new range and notifies the
        // listener.
        setValue(this.value);
    }

    /**
     * Only affects later clicks; the current value is left as is.
     */
    public void setStep(float step) {
        this.step = step;
    }

    private void createViews(Texture type) {
        TextureAtlas.AtlasRegion background = atlas.findRegion("flat_squircle_bg");

        // Nine-patch with scaled 10-unit borders on all sides, so the corners keep their shape
        // when the image is stretched to fill the widget.
        NinePatch patch = new NinePatch(background, (int) scaleHelper.scale(10),
                (int) scaleHelper.scale(10),
                (int) scaleHelper.scale(10),
                (int) scaleHelper.scale(10));
        Image backgroundImage = new Image(new NinePatchDrawable(patch).tint(new Color(0x4EB367FF)));
        backgroundImage.setFillParent(true);
        addActor(backgroundImage);

        Image valueFieldBack = new Image(ClansCore.getInstance()
                .getResourceManager().getHelperProvider().getTextureHelper()
                .white());
        valueFieldBack.setColor(new Color(0x59CC76FF));
        scaleHelper.setSize(valueFieldBack, 88, 50);
        // The lighter field is centred, the same point valueGroup is centred on, so the value sits
        // on top of it.
        valueFieldBack.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(valueFieldBack);

        minus = new Image(atlas.findRegion("minus_sign"));
        minus.setPosition(scaleHelper.scale(20), getHeight() / 2, Align.left);
        addActor(minus);
        // Invisible actor spanning the full height to enlarge the minus touch area
        Actor minusSign = new Actor();
        // The hit actor has the sign's width and the widget's full height; it is centred on the
        // sign below, after the sign's position is known.
        minusSign.setSize(minus.getWidth(), getHeight());
        minusSign.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Repeated clicks at the lower limit leave the value at that limit, because
                // setValue clamps.
                setValue(ValueSelector.this.value - step);
            }
        });
        minusSign.setPosition(minus.getX(Align.center), minus.getY(Align.center), Align.center);
        addActor(minusSign);

        plus = new Image(atlas.findRegion("plus_sign"));
        // Mirrors the minus sign 20 scaled units in from the right edge; here the listener sits on
        // the image itself, so the hit area is only the image.
        plus.setPosition(getWidth() - scaleHelper.scale(20), getHeight() / 2, Align.right);
        plus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                setValue(ValueSelector.this.value + step);
            }
        });
        addActor(plus);

        // A null texture still yields an empty Image, so the 16x16 icon slot and the group sizing
        // stay the same.
        if (type == null) {
            this.type = new Image();
        } else {
            this.type = new Image(type);
        }
        scaleHelper.setSize(this.type, 16, 16);
        // Added here and then moved into valueGroup further down; in scene2d, adding an actor to a
        // new group takes it out of its previous parent.
        addActor(this.type);

        // Starts as plain "0" with no unit until the first setValue; the stored value is also 0.
        valueLabel = new Label(String.valueOf(0), valueStyle);
        valueLabel.setFontScale(scaleHelper.scaleFont(12.0F));
        valueLabel.pack();
        valueGroup = new Group();
        valueGroup.setSize(valueLabel.getWidth() + this.type.getWidth() + scaleHelper.scale(4),
                this.type.getHeight());
        valueGroup.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(valueGroup);

        valueGroup.addActor(this.type);

        valueLabel.setPosition(valueGroup.getWidth(), valueGroup.getHeight() / 2, Align.right);
        valueGroup.addActor(valueLabel);
    }
}
