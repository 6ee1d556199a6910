/*
 * Builds a tall panel showing a digger on a white background, with rows of per-part statistics
 * beneath it. setDigger loads the digger into the DiggerController and rebuilds the rows. pack
 * places the controller near the top and the rows under it, and it runs again whenever the size
 * changes.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.alerts.digger.StatisticElement;
import com.torromex.digga.controller.actors.mine.DiggerController;
import com.torromex.digga.model.game.entities.digger.Digger;
import com.torromex.digga.model.game.entities.digger.DiggerStatistic;
import com.torromex.digga.model.game.entities.parts.Part;
import com.torromex.digga.model.pets.entities.kinds.Pet;

import java.util.List;

public class DrillaInfoActor extends Group {

    private VerticalGroup stats;
    private DiggerController diggerController;
    private AssetManager assetManager;

    public DrillaInfoActor(AssetManager assetManager) {
        this.assetManager = assetManager;
        diggerController = new DiggerController(assetManager, null);
        // The controller is scaled so it draws 280 scaled units wide; a 560-wide controller gets
        // 0.5. Scaling is about its top, so it shrinks toward the panel's top edge.
        float scale = ScaleHelper.scale(280) / diggerController.getWidth();
        diggerController.setScale(scale);
        diggerController.setOrigin(Align.top);
        final Image bg = new Image(TextureHelper.singleWhiteTexture());
        bg.setFillParent(true);

        stats = new VerticalGroup();
        stats.space(ScaleHelper.scale(4));

        addActor(bg);
        addActor(diggerController);
        addActor(stats);
        // Sizing comes last because it triggers sizeChanged and therefore pack, which needs the
        // controller and the stats group to exist already.
        setSize(ScaleHelper.scale(216), ScaleHelper.scale(720));
    }

    public void setDigger(Digger digger) {
        stats.clear();
        // A null digger only clears the rows; the controller keeps the digger it last showed.
        if (digger != null) {
            diggerController.setDigger(digger);
            // Initialize statistic
            final DiggerStatistic statistic = DiggerStatistic.from(digger);
            // Generate part statistic elements
            final List<Part> parts = digger.getParts();
            for (int i = 0; i < 5; i++) {
                // Only the first five parts get rows: three parts give three rows, and seven give
                // five.
                if (i <= parts.size() - 1) {
                    StatisticElement element = new StatisticElement(assetManager, ScaleHelper.scale(216));
                    element.setInfo(parts.get(i), statistic);
                    stats.addActor(element);
                }
            }
        }

        pack();
    }

    public void setPet(Pet.Kind kind) {
        diggerController.setPet(kind, false);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        pack();
    }

    private void pack() {
        diggerController.setPosition(getWidth() / 2, getHeight() - ScaleHelper.scale(20), Align.top);
        // Align.top placement uses unscaled heights, so the rows start 20 scaled units above the
        // bottom of the controller's unscaled bounds.
        stats.setPosition(getWidth() / 2, diggerController.getY() + ScaleHelper.scale(20), Align.top);
    }
}
