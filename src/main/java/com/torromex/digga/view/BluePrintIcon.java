/*
 * A 48x48 blueprint icon that implements Checkable. When checked, it dims the image and shows a
 * centred check mark. setChecked returns early if the state does not change, and toggle goes
 * through setChecked, so the flag, the check mark and the tint change together.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.Checkable;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;

public class BluePrintIcon extends Group implements Checkable {

    private static final float WIDTH = 48;
    private static final float HEIGHT = 48;

    private Image bluePrint;
    private Image checkSign;

    private boolean checked = false;

    public BluePrintIcon(AssetManager assetManager) {
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        ScaleHelper.setSize(this, WIDTH, HEIGHT);

        bluePrint = new Image(atlas.findRegion("free_blue_print"));
        bluePrint.setSize(getWidth(), getHeight());
        addActor(bluePrint);

        checkSign = new Image(atlas.findRegion("pet_check_sign"));
        ScaleHelper.setSize(checkSign, 22, 20);
        checkSign.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        checkSign.setVisible(false);
        addActor(checkSign);
    }

    @Override
    public void setChecked(boolean checked) {
        // A repeated call with the same value changes nothing.
        if (checked == this.checked)
            return;

        this.checked = checked;
        checkSign.setVisible(checked);

        // Checked multiplies the blueprint's colour by mid grey to darken it. Unchecked sets
        // white, which leaves the texture unmodified.
        if (this.checked)
            bluePrint.setColor(.5f, .5f, .5f, 1.0f);
        else
            bluePrint.setColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
