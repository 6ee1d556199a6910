/*
 * Tab panel that fills itself with an actor obtained from BlackbearsGamesManager, sized to the
 * tab. It hands that same actor back to the manager in dispose.
 */
package com.torromex.digga.controller.actors.information.tabControllers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.torromex.blackbears.BlackbearsGamesManager;

public class AppsTabController extends InfoTabController {
    Actor gamesActor;

    public AppsTabController(float width, float height) {
        super(width, height);
        gamesActor = BlackbearsGamesManager.getInstance().generateActor();
        gamesActor.setSize(getWidth(), getHeight());
        addActor(gamesActor);
    }

    @Override
    public void dispose() {
        super.dispose();
        BlackbearsGamesManager.getInstance().returnActor(gamesActor);
    }
}
