/*
 * Builds a fixed-size tile with an icon at the top, a text label in the middle and a nine-patch
 * button along the bottom. The button's skin and text color follow the isActive flag. The flag is
 * only read when the button is built, so setActive rebuilds the button through updateState. Each
 * rebuild makes a new inner label with no text, so setButtonMessage has to be called after
 * setActive or its text is lost.
 */
package com.torromex.digga.view.levelling;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintButton;

public class CommonLevelingButton extends Group {
    private Image image;
    private Label name;
    private Label buttonLabel;
    private TintButton button;
    private boolean isActive;
    private AssetManager assetManager;

    public CommonLevelingButton(AssetManager assetManager) {
        // Size is set first because the icon, name and button are all placed from getWidth and
        // getHeight.
        ScaleHelper.setSize(this, 86, 78);
        this.assetManager = assetManager;
        createIcon();
        createName();
        createButton(assetManager);
        // The button built just above is removed and built again here from the current isActive,
        // which is still false at this point.
        updateState();
    }

    private void createIcon() {
        image = new Image();
        ScaleHelper.setSize(image, 42, 32);
        // Centers the icon horizontally with its top edge on the group's top edge.
        image.setPosition(getWidth() / 2, getHeight(), Align.top);
        addActor(image);
    }

    private void createName() {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = Color.WHITE;
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Medium);

        name = new Label(null, labelStyle);
        name.setAlignment(Align.center);
        name.setFontScale(ScaleHelper.scaleFont(10));
        name.pack();

        // The name is anchored by its bottom center at a fixed scaled height of 30, just above the
        // 26-unit button.
        name.setPosition(getWidth() / 2, ScaleHelper.scale(30), Align.bottom);
        addActor(name);
    }

    private void createButton(AssetManager assetManager) {
        NinePatch patch = TextureHelper.createPatch(assetManager, TextureHelper.SpritePack.DEFAULT, getButtonDesign());
        Drawable drawable = new NinePatchDrawable(patch);

        button = new TintButton(drawable);
        button.setSize(getWidth(), ScaleHelper.scale(26));
        button.setPosition(getWidth() / 2, 0, Align.bottom);
        addActor(button);

        Label.LabelStyle style = new Label.LabelStyle();
        style.fontColor = getButtonFontColor();
        style.font = FontUtils.getInstance().get(FontUtils.Font.Medium);
        buttonLabel = new Label(null, style);
        buttonLabel.setAlignment(Align.center);
        buttonLabel.pack();
        buttonLabel.setFontScale(ScaleHelper.scaleFont(8f));

        // The top padding pushes the text down inside the button, and toBack keeps the button
        // drawn behind the icon and name.
        button.add(buttonLabel).padTop(12);
        button.toBack();
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
        updateState();
    }

    public void updateState() {
        // The old button is removed before a new one is made, so only one button child exists. The
        // new one picks its design and font color from isActive.
        removeActor(button);
        createButton(assetManager);
    }

    public void setImage(String drawable) {
        AtlasRegion atlasRegion = TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, drawable);
        image.setDrawable(new TextureRegionDrawable(atlasRegion));
    }

    @Override
    public void setName(String newName) {
        // Only the label text changes here. The label is repacked and re-anchored so its bottom
        // stays centered at the same height whatever its new width.
        name.setText(newName);
        name.pack();

        name.setPosition(getWidth() / 2, ScaleHelper.scale(30), Align.bottom);
    }

    public void setButtonMessage(String message) {
        buttonLabel.setText(message);
        buttonLabel.pack();
    }

    private String getButtonDesign() {
        // Both names are sprite regions looked up in the default sprite pack.
        return isActive() ? "green_button_leveling" : "gray_inactive_button";
    }

    private Color getButtonFontColor() {
        return isActive() ? Color.WHITE : new Color(0xa3a3a3ff);
    }

    public boolean isActive() {
        return isActive;
    }

}
