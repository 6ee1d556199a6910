/*
 * Tab panel that wraps a LeagueInfoController at the tab's size and passes disposal on to it.
 */
package com.torromex.digga.controller.actors.information.tabControllers.league;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.digga.controller.actors.information.league.LeagueInfoController;
import com.torromex.digga.controller.actors.information.tabControllers.InfoTabController;

public class LeagueTabController extends InfoTabController {

    private LeagueInfoController infoController;

    public LeagueTabController(float width, float height, AssetManager assetManager) {
        super(width, height);
        infoController = new LeagueInfoController(width, height, assetManager);
        addActor(infoController);
    }

    @Override
    public void dispose() {
        // Runs the base dispose first, which does nothing, then disposes the league view that this
        // tab created.
        super.dispose();
        infoController.dispose();
    }

}
