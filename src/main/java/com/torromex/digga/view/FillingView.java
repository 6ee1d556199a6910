/*
 * Draws a progress bar: a nine-patch background with a tinted copy over it, whose width is the
 * group width times a value between 0 and 1.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public class FillingView extends Group {
    private float value;
    private Image foregroundImage;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        // Clamps to the range 0 to 1: -0.2 becomes 0, 1.5 becomes 1 and 0.4 stays. NaN fails both
        // tests and is kept.
        this.value = value < 0 ? 0 : value > 1 ? 1 : value;
        updateForeground();
    }

    public FillingView(AssetManager assetManager, Color bgColor, Color progressColor) {
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        NinePatch patch = atlas.createPatch("mb_progress_bg");
        Image background = new Image(patch);
        background.setColor(bgColor);
        background.setSize(ScaleHelper.scale(224), ScaleHelper.scale(16));
        addActor(background);

        patch = atlas.createPatch("mb_progress_bg");
        foregroundImage = new Image(patch);
        foregroundImage.setColor(progressColor);
        // Both images start at 224 by 16 scaled units. Only the foreground follows the group size,
        // through updateForeground, which first runs on setValue or on a size change.
        foregroundImage.setSize(ScaleHelper.scale(224), ScaleHelper.scale(16));
        addActor(foregroundImage);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        updateForeground();
    }

    private void updateForeground() {
        foregroundImage.setSize(getWidth() * value, getHeight());
    }
}
