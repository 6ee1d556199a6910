/*
 * Horizontal bar made of three nine-patch images, a shadow, a background track and a foreground
 * fill, resized together whenever the group's size or value changes.
 */
package com.torromex.mtg.view;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.mtg.model.MTGPlatform;

public class BlockProgress extends Group {
    private ITextureHelper textureHelper;
    private IScaleHelper scaleHelper;
    private Image bg;
    private Image shadow;
    private Image fg;
    private float value;

    public BlockProgress() {
        ResourceManager resourceManager = MTGPlatform.getInstance().getResourceManager();
        textureHelper = resourceManager.getHelperProvider().getTextureHelper();
        scaleHelper = resourceManager.getHelperProvider().getScaleHelper();

        bg = new Image(textureHelper.getMtgAtlas().createPatch("mtg_progress_bg"));
        bg.setY(scaleHelper.scale(2));

        shadow = new Image(textureHelper.getMtgAtlas().createPatch("mtg_progress_shadow"));
        shadow.setSize(getWidth(), scaleHelper.scale(8));

        // The shadow is added before the track so it draws underneath, sitting two scaled units
        // lower.
        addActor(shadow);
        addActor(bg);

        fg = new Image(textureHelper.getMtgAtlas().createPatch("mtg_progress_fg"));
        fg.setY(scaleHelper.scale(2));
        addActor(fg);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        update();
    }

    public void setValue(float value) {
        // Values outside 0..1 are clamped: 1.4 is stored as 1 and -0.2 as 0.
        this.value = MathUtils.clamp(value, 0f, 1f);
        update();
    }

    public float getValue() {
        return value;
    }

    private void update() {
        shadow.setSize(getWidth(), scaleHelper.scale(8));

        bg.setSize(getWidth(), scaleHelper.scale(8));

        // Fills under 0.075 are hidden rather than drawn: on a 200-wide bar, a value of 0.05 would
        // give a 10-wide fill, which stays invisible.
        if(value < 0.075f) {
            fg.setVisible(false);
        } else {
            fg.setVisible(true);
        }

        // Fill width is the bar width times the value, so 0.5 on a 200-wide bar gives 100.
        fg.setSize(getWidth() * value, scaleHelper.scale(8));

    }
}
