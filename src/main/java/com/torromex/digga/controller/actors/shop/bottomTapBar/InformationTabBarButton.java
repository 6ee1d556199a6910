/*
 * Adds a small badge to a tab bar button. The badge is a stretchable nine-patch background with a
 * digit label centered on it, held in a non-touchable group that is laid over the button.
 * Subclasses set its text through updateText, switch it on and off, and override its color. Every
 * text change or resize runs updateInfoPosition, which widens the background to fit the label and
 * keeps it anchored near the top-right corner. updateInfo recolors the label and the background
 * for the current, closed or other state before handing on to the base class.
 */
package com.torromex.digga.controller.actors.shop.bottomTapBar;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.shop.ShopState;

public abstract class InformationTabBarButton extends BaseTabBarButton {

    /**
     * Unscaled size. Its scaled value is both the badge height and its minimum width, so short
     * text gives a badge as wide as it is tall.
     */
    private static final float MIN_WIDTH = 21;
    private static final Color DEFAULT_NOTIF_COLOR = new Color(0xE74C4CFF);
    private final float scaledMinWidth = ScaleHelper.scale(MIN_WIDTH);
    /**
     * Touch is disabled on this group so taps on the badge fall through to the button beneath it.
     */
    private Group infoGroup = new Group();
    private Image infoBackgroundImage;
    private Label infoLabel;

    public InformationTabBarButton(AssetManager assets) {
        super(assets);

        infoGroup.setSize(getWidth(), getHeight());
        infoGroup.setTouchable(Touchable.disabled);

        // info background
        TextureAtlas atlas = assets.get(TextureHelper.getDefaultSpritePackPath());
        NinePatch ninePatch = new NinePatch(atlas.createPatch("circle_stretch_patch"));
        // The nine-patch is scaled so its total height equals the scaled minimum width, which
        // keeps its rounded ends in proportion to the height set below.
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(MIN_WIDTH),
                ninePatch.getTotalHeight());
        ninePatch.scale(scale, scale);
        infoBackgroundImage = new Image(new NinePatchDrawable(ninePatch));
        infoBackgroundImage.setColor(DEFAULT_NOTIF_COLOR);
        infoBackgroundImage.setHeight(ScaleHelper.scale(MIN_WIDTH));

        //info label
        Label.LabelStyle infoLabelStyle = new Label.LabelStyle();
        infoLabelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        // The label is created with null text. The updateText("") call at the end of the
        // constructor gives it real empty text and performs the first layout.
        infoLabel = new Label(null, infoLabelStyle);
        infoLabel.setFontScale(ScaleHelper.scaleFont(10));
        infoLabel.pack();

        addActor(infoGroup);
        infoGroup.addActor(infoBackgroundImage);
        infoGroup.addActor(infoLabel);

        // This must run after both actors exist, because updateInfoPosition reads the label width
        // and sizes the background.
        updateText("");
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // The group tracks the button's size, so positions computed from getWidth() stay in the
        // button's coordinates.
        infoGroup.setSize(getWidth(), getHeight());
        updateInfoPosition();
    }

    protected final void updateText(String newText) {
        infoLabel.setText(newText);
        // pack must follow setText so that getWidth() reflects the new text; otherwise the
        // background would be sized from the previous text.
        infoLabel.pack();

        updateInfoPosition();
    }

    @Override
    protected void updateInfo(ShopState contentState, boolean isCurrentContent) {
        Color infoTextColor;
        if (isCurrentContent) {
            infoTextColor = new Color(0xE74D4CFF);
            infoBackgroundImage.setColor(Color.WHITE);
        } else if (contentState == ShopState.Closed) {
            infoTextColor = new Color(0xBDB4ACFF);
            infoBackgroundImage.setColor(new Color(0x625854FF));
        } else {
            infoTextColor = new Color(0xCFC8B4FF);
            infoBackgroundImage.setColor(new Color(0x9E9887FF));
        }

        // This changes the style object this label was built with in the constructor, so the label
        // text takes the new color.
        infoLabel.getStyle().fontColor = infoTextColor;

        super.updateInfo(contentState, isCurrentContent);
    }

    protected final boolean isInformationVisible() {
        return infoGroup.isVisible();
    }

    protected final void setInformationVisible(boolean isVisible) {
        infoGroup.setVisible(isVisible);
    }

    protected final void setInformationColor(Color color) {
        infoBackgroundImage.setColor(color);
    }

    protected final void resetInformationColor() {
        infoBackgroundImage.setColor(DEFAULT_NOTIF_COLOR);
    }

    private void updateInfoPosition() {
        // The background is the label width plus 8 scaled units, but never less than the minimum.
        // For example, at scale 1 a 10-wide label gives max(18, 21) = 21, and a 30-wide label
        // gives 38.
        float textWidth = Math.max(infoLabel.getWidth() + ScaleHelper.scale(8), scaledMinWidth);
        infoBackgroundImage.setWidth(textWidth);
        // The badge center sits 18 scaled units left of the right edge and 43 up from the bottom.
        // The label is then centered on that point, so it stays centered whatever the badge width.
        infoBackgroundImage.setPosition(getWidth() - ScaleHelper.scale(18),
                ScaleHelper.scale(43), Align.center);
        infoLabel.setPosition(infoBackgroundImage.getX(Align.center), infoBackgroundImage.getY(Align.center), Align.center);
    }

}
