/*
 * An info tab whose single child is a StatisticInfoController at the tab's full width and height,
 * built with the tab's asset manager.
 */
package com.torromex.digga.controller.actors.information.tabControllers.statistic;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.digga.controller.actors.information.statistic.StatisticInfoController;
import com.torromex.digga.controller.actors.information.tabControllers.InfoTabController;

public class StatisticTabController extends InfoTabController {

    public StatisticTabController(float width, float height, AssetManager assetManager) {
        super(width, height);
        addActor(new StatisticInfoController(width, height, assetManager));
    }

}
