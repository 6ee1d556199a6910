/*
 * Draws a horizontal bar for one mineral, filled by its share of the mineral box capacity, with an
 * optional red segment placed right after the fill. update and setRedPercent only set target
 * values; act eases the displayed values toward those targets each frame. Changing the mineral,
 * the size or the red visibility goes through forceUpdate, which jumps to the targets at once.
 */
package com.torromex.digga.controller.actors.shop.tabControllers.warehouse;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.minerals.Mineral;
import com.torromex.digga.model.game.entities.minerals.MineralBox;

class MineralProgressFillController extends Group {

    private Image bgImage;
    private Image fgImage;
    private Image redImage;

    private Mineral mineral;

    /**
     * The current values are targets; the calculated values are what is drawn and trail the
     * targets while easing.
     */
    private float currentFillAmount;
    private float calculatedFillAmount;

    private float redPercent;
    private float calculatedRedPercent;

    private MineralBox mineralBox;

    Mineral getMineral() {
        return mineral;
    }

    void setMineral(Mineral mineral) {
        this.mineral = mineral;
        forceUpdate();
    }

    MineralProgressFillController() {
        super();

        bgImage = new Image(TextureHelper.fromColor(new Color(0xF9F9F9FF)));
        fgImage = new Image(TextureHelper.fromColor(new Color(0xD3CFC5FF)));
        redImage = new Image(TextureHelper.singleWhiteTexture());
        redImage.setColor(new Color(0xE74D4CFF));
        redImage.setVisible(false);

        addActor(bgImage);
        addActor(fgImage);
        addActor(redImage);

        // The mineral box is looked up once here and reused for every fill calculation.
        mineralBox = CoreManager.getInstance().getGameManager().getState().getDigger().getMineralBox();

        updateSizes();
    }
    
    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        updateSizes();
    }

    private void updateSizes() {
        bgImage.setSize(getWidth(), getHeight());

        forceUpdate();
    }

    void update() {
        calculateCurrentFillAmount();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (calculatedFillAmount != currentFillAmount) {
            // Moves a fraction delta * 3 of the remaining gap, capped at 1. At delta 0.016 that is
            // 0.048 of the gap per frame; any delta of 1/3 or more jumps straight to the target.
            // Snapping within 0.001 lets the inequality check stop.
            calculatedFillAmount = MathUtils.lerp(calculatedFillAmount, currentFillAmount, delta * 3f > 1 ? 1f : delta * 3f);
            if (Math.abs(calculatedFillAmount - currentFillAmount) < 0.001f)
                calculatedFillAmount = currentFillAmount;

            updateFgImage();
            updateRedImage();
        }

        if (calculatedRedPercent != redPercent) {
            calculatedRedPercent = MathUtils.lerp(calculatedRedPercent, redPercent, delta * 3f > 1 ? 1f : delta * 3f);
            if (Math.abs(calculatedRedPercent - redPercent) < 0.001f)
                calculatedRedPercent = redPercent;

            updateRedImage();
        }
    }

    public void setRedPercent(float redPercent) {
        this.redPercent = redPercent;
    }

    public void setEnabledRedPercent(boolean value) {
        redImage.setVisible(value);
        forceUpdate();
    }

    /**
     * Sets the drawn values equal to the targets with no animation.
     */
    private void forceUpdate() {
        calculateCurrentFillAmount();

        calculatedFillAmount = currentFillAmount;
        calculatedRedPercent = redPercent;

        updateFgImage();
        updateRedImage();
    }

    private void calculateCurrentFillAmount() {
        // With no mineral the bar is empty. For example, 30 units in a box of capacity 120 gives
        // 0.25, so the fill covers a quarter of the background's width.
        currentFillAmount = mineral == null ? 0 : (float) mineralBox.getAmountOfMineral(mineral.getIdentifier()).divide(mineralBox.getCapacity(), 2).toDouble();
    }

    private void updateFgImage() {
        fgImage.setSize(bgImage.getWidth() * calculatedFillAmount, bgImage.getHeight());
        fgImage.setPosition(0, 0);
    }

    private void updateRedImage() {
        // A hidden segment is not resized; setEnabledRedPercent calls forceUpdate, so the segment
        // is sized as soon as it is shown.
        if (!redImage.isVisible()) { return; }

        redImage.setHeight(bgImage.getHeight());
        // The red width is a fraction of the whole bar, measured from the fill's right edge.
        redImage.setWidth(getWidth() * calculatedRedPercent);
        redImage.setPosition(fgImage.getRight(), 0);
    }
}
