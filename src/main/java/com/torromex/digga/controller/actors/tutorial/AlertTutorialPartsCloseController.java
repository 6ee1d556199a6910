/*
 * A help-button tutorial alert whose button leaves the engine parts shop. A click plays the tap
 * sound, tells UIStack that the EnginePartsShop controller closed, then closes the alert. It adds
 * no extra views, shifts the hand 15 scaled units horizontally, and always answers true to
 * onBackPressed.
 */
package com.torromex.digga.controller.actors.tutorial;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.music.SoundType;

public class AlertTutorialPartsCloseController extends AlertTutorialHelpButtonController {
    public AlertTutorialPartsCloseController(AlertContainerController alertController, AssetManager assetManager) {
        super(alertController, assetManager);
    }

    @Override
    protected void updateOtherViews(float x, float y, float width, float height) {

    }

    @Override
    protected EventListener generateButtonListener() {
        return new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);

                // UIStack is told the shop closed before this alert's own closeRequest runs.
                UIStack.closed(UIStack.Controller.EnginePartsShop);
                closeRequest();
            }
        };
    }

    @Override
    protected float getHandOffsetX() {
        return ScaleHelper.scale(15);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

}
