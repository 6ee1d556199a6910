/*
 * Shows a fixed-width sheet with a solid background and an actor from the games manager singleton
 * that starts at the sheet's full size. When the container applies a safe area, the actor is
 * shortened and raised above the bottom inset. On dispose the sheet leaves the scene and hands the
 * same actor back, so each generateActor call is paired with one returnActor.
 */
package com.torromex.clanplatform.ui.controller.sheets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.blackbears.BlackbearsGamesManager;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;

public class OtherGamesSheet extends SheetController implements ISafeAreaSlave {

    private static final float WIDTH = 280f;

    private Actor blackBearsActor;
    protected OtherGamesSheet(SheetContainerController rootController) {
        super(rootController);

        // The width is the design width scaled for the device, and the height follows the
        // container.
        setSize(ClansCore.getInstance().getScaleHelper().scale(WIDTH), rootController.getHeight());

        //Background
        Image background = new Image(ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper().white());
        background.setColor(new Color(0x161819ff));
        background.setFillParent(true);
        addActor(background);

        //BlackBears
        blackBearsActor = BlackbearsGamesManager.getInstance().generateActor();
        blackBearsActor.setSize(getWidth(), getHeight());
        addActor(blackBearsActor);
    }

    @Override
    protected void updateView() {

    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Example: a sheet 800 high with a top inset of 40 and a bottom inset of 30 gives an actor
        // 730 high starting at y 30, so it sits between the insets.
        blackBearsActor.setHeight(getHeight() - safeArea.top - safeArea.bottom);
        blackBearsActor.setY(safeArea.bottom);
    }

    @Override
    public void dispose() {
        super.dispose();
        BlackbearsGamesManager.getInstance().returnActor(blackBearsActor);
    }
}
