/*
 * Draws an Android-style clan icon by stacking layers in one widget: a tinted color mask, a
 * background texture, a tinted border, and a symbol shown either as text or as an image. Layer
 * textures and colors live in an IconViewState. Changes arrive through the package-private on*
 * methods, which IconViewEditor calls when the ClanIcon model changes. layout keeps a fixed 52:78
 * width-to-height ratio, scaled through IScaleHelper, and rescales and recenters the symbol to
 * match the current width.
 */
package com.torromex.clanplatform.ui.view.sheets.clanEditor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.base.FontManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.clanplatform.model.ClanIcon;
import com.torromex.clanplatform.ui.ClansCore;

public class ClanIconView extends WidgetGroup implements IClanIcon {

    /**
     * Unscaled design size; the 52:78 ratio drives every width-to-height conversion in layout and
     * setIconPrefSize.
     */
    private final static float PREF_WIDTH = 52f;
    private final static float PREF_HEIGHT = 78f;

    /**
     * Scaled and subtracted from half the height in getCenterOnY.
     */
    private final static float BORDER_OFFSET_TRIANGLE = 4f;
    private IScaleHelper scaleHelper;

    private Image colorLayer;
    private Image backgroundLayer;
    private Image borderLayer;
    private Image clanIconSymbol;
    private Label clanSymbol;

    private IconViewEditor editor;
    private IconViewState viewState;

    /**
     * Package-private so views are created through ClanIconBuilder; the editor is built last,
     * after every layer exists and has been sized.
     */
    ClanIconView(TextureRegionDrawable colorTexture, IScaleHelper scaleHelper, ClanIcon clanIcon) {
        this.scaleHelper = scaleHelper;
        viewState = new IconViewState();

        colorLayer = new Image(colorTexture);
        // The texture is null when the builder could not reach the asset manager, so the layer is
        // left unsized.
        if (colorTexture != null) {
            scaleHelper.setSize(colorLayer, colorTexture.getRegion().getRegionWidth(), colorTexture.getRegion().getRegionHeight());
        }

        backgroundLayer = new Image();
        borderLayer = new Image();

        BitmapFont museoSansCyrl700 = ClansCore.getInstance().getResourceManager().getFontManager().get(FontManager.Font.MuseoSansCyrl_700);
        Label.LabelStyle labelStyle = new Label.LabelStyle(museoSansCyrl700, Color.WHITE);

        clanSymbol = new Label(null, labelStyle);

        float PREF_FONT_SIZE = 35f;
        clanSymbol.setFontScale(scaleHelper.scaleFont(PREF_FONT_SIZE));
        clanSymbol.setColor(viewState.symbolColor);
        clanSymbol.setAlignment(Align.center);


        clanIconSymbol = new Image();
        clanIconSymbol.setColor(viewState.symbolColor);

        float PREF_ICON_SIZE = 52f;
        scaleHelper.setSize(clanIconSymbol, PREF_ICON_SIZE, PREF_ICON_SIZE);

        // The fresh state's textureIcon is a non-null empty drawable, so this call takes the image
        // branch and leaves the label text unset.
        updateView();

        // Add order is draw order: color mask at the bottom, then background and border, with both
        // symbol actors on top.
        addActor(colorLayer);
        addActor(backgroundLayer);
        addActor(borderLayer);
        addActor(clanSymbol);
        addActor(clanIconSymbol);

        // Starting at the preferred size means the first layout gives a width ratio of 1, so the
        // symbol scales match the design values.
        setSize(getPrefWidth(), getPrefHeight());
        layout();

        editor = new IconViewEditor(this, clanIcon);
    }

    public IconViewEditor getEditor() {
        return editor;
    }

    /**
     * Pushes the stored colors and textures into the layers; only one symbol form is applied, the
     * image when textureIcon is set, otherwise the text.
     */
    public void updateView() {
        onColorChanged(viewState.bgColor);
        updateBackgroundLayer();
        updateBorder();

        if (viewState.textureIcon != null) {
            updateDefaultIcon();
        } else {
            onSymbolChanged(viewState.symbol);
        }
    }

    @Override
    public void layout() {

        // If the scale factor is the same for both sizes the rate is 78/52 = 1.5, so a width of
        // 104 gives a height of 156; the height from setSize is ignored.
        float heightRate = getPrefHeight() / getPrefWidth();
        float width = getWidth();
        float height = heightRate * width;

        setSize(width, height);

        colorLayer.setSize(width, height);
        backgroundLayer.setSize(width, height);
        borderLayer.setSize(width, height);

        // The icon keeps its 52-unit design size relative to width: at twice the preferred width
        // it receives twice the size.
        scaleHelper.setSize(clanIconSymbol, width * 52f / getPrefWidth(), width * 52f / getPrefWidth());

        // Font scale grows linearly with width against the preferred width, starting from the
        // scaled 35-point base.
        clanSymbol.setFontScale(getWidth() / getPrefWidth() * scaleHelper.scaleFont(35f));
        positionalSymbol();
    }

    public float getCenterOnY() {
        // Half the height, shifted down by the scaled 4-unit border offset.
        return getHeight() / 2f - scaleHelper.scale(BORDER_OFFSET_TRIANGLE);
    }

    void onColorChanged(Color color) {
        colorLayer.setColor(color);
    }

    /**
     * Clears the image so only the text shows; pack resizes the label to the new text before it is
     * centered.
     */
    void onSymbolChanged(CharSequence symbol) {
        clanSymbol.setText(symbol);
        clanIconSymbol.setDrawable(null);
        clanSymbol.pack();
        positionalSymbol();
    }

    /**
     * A null region is ignored and leaves the current symbol; otherwise the text is cleared so
     * only the image shows.
     */
    void onDefaultIconChanged(TextureRegion textureRegion) {
        if (textureRegion == null) {
            return;
        }
        clanSymbol.setText(null);
        clanIconSymbol.setDrawable(new TextureRegionDrawable(textureRegion));
        positionalSymbol();
    }

    void onSymbolColorChanged(Color color) {
        clanSymbol.setColor(color);
        clanIconSymbol.setColor(color);
    }

    /**
     * Changes the region inside the shared state drawable rather than replacing it, so updateView
     * later reapplies the same texture.
     */
    void onBackgroundLayerChanged(TextureRegion region) {
        viewState.textureBackground.setRegion(region);
        backgroundLayer.setDrawable(viewState.textureBackground);
    }

    void onBorderChanged(TextureRegion region) {
        viewState.textureBorder.setRegion(region);
        updateBorder();
    }

    void onBorderColorChanged(Color color) {
        viewState.borderColor.set(color);
        updateBorder();
    }

    public void setBorderLayerVisible(boolean visible) {
        borderLayer.setVisible(visible);
    }

    /**
     * Minimum and preferred sizes are equal, so a parent layout will not shrink the icon below its
     * scaled design size.
     */
    @Override
    public float getMinWidth() {
        return scaleHelper.scale(PREF_WIDTH);
    }

    @Override
    public float getMinHeight() {
        return scaleHelper.scale(PREF_HEIGHT);
    }

    @Override
    public float getPrefWidth() {
        return scaleHelper.scale(PREF_WIDTH);
    }

    @Override
    public float getPrefHeight() {
        return scaleHelper.scale(PREF_HEIGHT);
    }

    @Override
    public float getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    public float getMaxHeight() {
        return super.getMaxHeight();
    }

    private void updateBackgroundLayer() {
        backgroundLayer.setDrawable(viewState.textureBackground);
    }

    private void updateBorder() {
        borderLayer.setDrawable(viewState.textureBorder);
        borderLayer.setColor(viewState.borderColor);
    }

    private void updateDefaultIcon() {
        clanIconSymbol.setDrawable(viewState.textureIcon);
    }

    private void positionalSymbol() {
        // The background layer stays at the group origin, so its center x is half the width; both
        // symbol actors share this center.
        float x = backgroundLayer.getX(Align.center);
        float y = getHeight() / 2f;
        clanSymbol.setPosition(x, y, Align.center);
        clanIconSymbol.setPosition(x, y, Align.center);
    }

    @Override
    public Actor getActor() {
        return this;
    }

    @Override
    public void setIconPrefSize(float width, float height) {
        setWidth(width);
        layout();
    }

    @Override
    public void dispose() {

    }
}
