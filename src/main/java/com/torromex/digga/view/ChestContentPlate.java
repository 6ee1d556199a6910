/*
 * Draws one fixed-size plate for chest contents: a tinted rounded background, an icon near the
 * top, and an upper-cased name with a value text below it. setData fills the texts and icon,
 * setImage can lay a group over the icon's box, and inverse swaps between two color schemes. Order
 * matters: setData discards any overlay, so setImage must follow it, as the copy constructor does.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public class ChestContentPlate extends Group {

    private static final float HEIGHT = 90.f;
    private static final float WIDTH = 56.f;
    private static final float ICON_WIDTH = WIDTH - 24.f;

    private static final Color INVERSED_NAME_COLOR = new Color(0x4A4646FF);
    private static final Color NORMAL_NAME_COLOR = new Color(0xEDDFC3FF);
    private static final Color INVERSED_BG_COLOR = new Color(0xEDDFC3FF);
    private static final Color NORMAL_BG_COLOR = new Color(0x47423BFF);
    private static final Color INVERSED_VALUE_COLOR = new Color(0x4A4646A0);
    private static final Color NORMAL_VALUE_COLOR = new Color(0xFFFFFFA0);

    private AssetManager assetManager;
    private Image bg;
    private Label name;
    private Label value;
    private Image contentIcon;
    private Group complexImage;

    private boolean inversed;

    /**
     * Copies the name, the value text and the icon drawable, and reuses the source's overlay
     * group. The color scheme and any enlarged icon size aren't carried over.
     */
    public ChestContentPlate(ChestContentPlate source) {
        this(source.assetManager);

        setData(source.name.getText().toString(), source.value.getText().toString(), source.contentIcon.getDrawable());

        if (source.complexImage != null) {
            // The same group is attached here, and scene2d detaches it from the source plate when
            // it gains a new parent.
            setImage(source.complexImage);
        }
    }

    public ChestContentPlate(AssetManager assetManager) {
        // The size is set before createViews because every child is laid out from getWidth and
        // getHeight.
        ScaleHelper.setSize(this, WIDTH, HEIGHT);
        this.assetManager = assetManager;
        createViews();
    }

    public void setData(String name, String value, Drawable drawable) {
        // The copy constructor passes a name that is already upper-cased, and upper-casing it
        // again leaves it unchanged.
        this.name.setText(name.toUpperCase());
        this.value.setText(value);
        this.contentIcon.setDrawable(drawable);

        if (complexImage != null) {
            complexImage.remove();
            complexImage = null;
        }
    }

    public void setImage(Group image) {
        if (image == null) {
            if (complexImage != null) complexImage.remove();

            complexImage = null;
            return;
        }

        // The overlay takes the icon's box and is centred on it. It is added after the icon, so it
        // is drawn on top.
        image.setSize(contentIcon.getWidth(), contentIcon.getHeight());
        image.setPosition(contentIcon.getX(Align.center), contentIcon.getY(Align.center), Align.center);
        complexImage = image;
        addActor(complexImage);
    }

    public void setValue(String value) {
        this.value.setText(value);
    }

    public void setExtraSizeForIcon(float width, float height) {
        if (contentIcon == null) return;

        // Sizes are applied as given, without ScaleHelper. The icon keeps its current bottom edge
        // and is recentred horizontally, so it grows upward and to both sides.
        contentIcon.setSize(width, height);
        contentIcon.setPosition(getWidth()/2, contentIcon.getY(Align.bottom), Align.bottom);
    }

    public void inverse() {
        // Each call flips the scheme, so two calls return to the normal colors. The flag starts
        // false.
        inversed = !inversed;
        if (inversed) {
            bg.setColor(INVERSED_BG_COLOR);
            name.setColor(INVERSED_NAME_COLOR);
            value.setColor(INVERSED_VALUE_COLOR);
        } else {
            bg.setColor(NORMAL_BG_COLOR);
            name.setColor(NORMAL_NAME_COLOR);
            value.setColor(NORMAL_VALUE_COLOR);
        }
    }

    private void createViews() {
        bg = new Image(TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, "rectangle_r4"));
        bg.setColor(NORMAL_BG_COLOR);
        bg.setFillParent(true);
        addActor(bg);

        Label.LabelStyle nameStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), NORMAL_NAME_COLOR);
        name = new Label(null, nameStyle);
        ScaleHelper.setFontScale(name, 8);
        // The name label spans the plate's full width at a fixed height, with centred text.
        name.setSize(getWidth(), ScaleHelper.scale(14));
        name.setAlignment(Align.center);
        name.setPosition(getWidth()/2, ScaleHelper.scale(34), Align.center);
        addActor(name);

        Label.LabelStyle valueStyle = new Label.LabelStyle(FontUtils.getInstance().get(FontUtils.Font.Medium), NORMAL_VALUE_COLOR);
        value = new Label(null, valueStyle);
        ScaleHelper.setFontScale(value, 10);
        value.setSize(getWidth(), ScaleHelper.scale(16));
        value.setAlignment(Align.center);
        value.setPosition(getWidth()/2, ScaleHelper.scale(8), Align.bottom);
        addActor(value);

        contentIcon = new Image();
        // ICON_WIDTH is 56 - 24 = 32 design units, giving a square slot. Scaling.fit resizes the
        // drawable to fit inside it while keeping its aspect ratio.
        ScaleHelper.setSize(contentIcon, ICON_WIDTH, ICON_WIDTH);
        contentIcon.setScaling(Scaling.fit);
        contentIcon.setAlign(Align.center);
        contentIcon.setPosition(getWidth()/2, getHeight() - ScaleHelper.scale(10), Align.top);
        addActor(contentIcon);
    }
}
