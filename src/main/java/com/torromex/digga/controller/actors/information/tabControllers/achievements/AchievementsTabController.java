/*
 * Tab panel that holds a single AchievementsInfoController, built at the tab's own size from the
 * given asset manager.
 */
package com.torromex.digga.controller.actors.information.tabControllers.achievements;

import com.badlogic.gdx.assets.AssetManager;
import com.torromex.digga.controller.actors.information.achievements.AchievementsInfoController;
import com.torromex.digga.controller.actors.information.tabControllers.InfoTabController;

public class AchievementsTabController extends InfoTabController {

    private AchievementsInfoController infoController;

    public AchievementsTabController(float width, float height, AssetManager assetManager) {
        super(width, height);
        // getWidth and getHeight already equal the constructor arguments here, because super has
        // set the size.
        infoController = new AchievementsInfoController(getWidth(), getHeight(), assetManager);
        addActor(infoController);
    }

}
