/*
 * Shows one digger part as a single image inside a scene2d group, and keeps that part's texture
 * loaded in the shared AssetManager only while the part is assigned. setPart loads the new part's
 * texture, releases the old one and redraws the image; a null part clears the image. flipImage
 * replaces the drawable with a horizontally mirrored copy of the current part's texture, so a part
 * must already be set. A later setPart with a different part draws the image unmirrored again.
 */
package com.torromex.digga.controller.actors.mine.digger;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torromex.common.ScaleHelper;
import com.torromex.digga.model.game.entities.parts.Part;

public class DiggerPartViewController extends Group {

    private Image image;

    private AssetManager assetManager;

    //===============================================
    // Variables
    //===============================================

    // Part

    private Part part;

    public Part getPart() {
        return part;
    }

    public void setPart(Part part) {
        if (this.part == part) { return; }

        // The new texture is loaded before the old one is unloaded. When both parts use the same
        // texture name, AssetManager's reference count goes up and then down, so the texture stays
        // loaded instead of being disposed and loaded again.
        loadTextureTextureForPart(part);
        unloadTextureForPart(this.part);

        this.part = part;
        updateImage();
    }

    //===============================================
    // Constructors
    //===============================================

    public DiggerPartViewController(AssetManager assetManager) {
        image = new Image();
        this.assetManager = assetManager;

        // Fill parent makes the image follow the group's size, which updateImage sets.
        image.setFillParent(true);
        addActor(image);
    }

    //===============================================
    // Public Methods
    //===============================================
    public void flipImage() {
        // берём текстуру из менеджера ресурсов
        Texture texture = assetManager.get(part.getDiggerTextureName(), Texture.class);
        // создаем спрайт
        Sprite sprite = new Sprite(texture);
        // отображаем изображение отразив его по горизонтали
        sprite.flip(true, false);
        // рисуем спрайт
        image.setDrawable(new TextureRegionDrawable(sprite));
    }

    //===============================================
    // Private Methods
    //===============================================

    private void loadTextureTextureForPart(Part part) {
        if (part == null) { return; }
        String textureName = part.getDiggerTextureName();
        assetManager.load(textureName, Texture.class);
        // Blocks until this texture is ready, so updateImage can fetch it with get straight after.
        assetManager.finishLoadingAsset(textureName);
    }

    private void unloadTextureForPart(Part part) {
        if (part == null) { return; }
        String textureName = part.getDiggerTextureName();
        if (assetManager.isLoaded(textureName)) {
            assetManager.unload(textureName);
        }
    }

    private void updateImage() {
        if (part == null) {
            image.setDrawable(null);
        } else {
            Texture texture = assetManager.get(part.getDiggerTextureName(), Texture.class);
            image.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
            // The group is sized from half the texture's pixel size through ScaleHelper, e.g. a
            // 204×186 texture gives 102 by 93.
            ScaleHelper.setSize(this, texture.getWidth() / 2.0f, texture.getHeight() / 2.0f);
        }
    }
}
