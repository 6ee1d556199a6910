/*
 * Alert that lifts a given actor onto a dimmed full-screen layer and waits for one typed symbol.
 * updateView reads the actor and callback from the alert, adds the backdrop, moves the actor into
 * this group, opens the on-screen keyboard and listens for input. The first character or wide
 * string received, a tap on the backdrop or a back press all lead to closeRequest, which hides the
 * keyboard and passes the result to the callback.
 */
package com.torromex.clanplatform.ui.alertSystem.alerts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.torromex.base.interfaces.ITextureHelper;
import com.torromex.clanplatform.ui.ClansCore;
import com.torromex.clanplatform.ui.alertSystem.AlertController;
import com.torromex.clanplatform.ui.alertSystem.AlertInfo;
import com.torromex.clanplatform.ui.alertSystem.ClanAlert;
import com.torromex.clanplatform.ui.controller.sheets.clanEditor.iconcreator.utils.WideCharacterKeyboardListener;
import com.torromex.utils.delegates.Action;
import com.torromex.utils.delegates.DelegateHelper;

public class ChangeClanSymbolAlertController extends AlertController {

    private String result;
    private Action<String> callback;
    private Actor actor;

    public ChangeClanSymbolAlertController(Actor rootController) {
        super(rootController);

        // Takes the container's full size so the backdrop covers the whole alert area.
        setSize(rootController.getWidth(), rootController.getHeight());
    }

    protected void updateView() {
        ClanAlert alert = getAlert();
        actor = (Actor) alert.alertInfo.get(AlertInfo.actor.key);
        callback = (Action<String>) alert.alertInfo.get(AlertInfo.callback.key);

        // The lifted actor ignores touches while the alert is open, so taps on it fall to the
        // backdrop.
        actor.setTouchable(Touchable.disabled);
        createBackground();
        setupActor();


        Gdx.input.setOnscreenKeyboardVisible(true);
        // Simple characters are turned into a one-character string; either kind of input closes
        // the alert at once.
        addListener(new WideCharacterKeyboardListener() {
            @Override
            public void receivedWide(String string) {
                result = string;
                ChangeClanSymbolAlertController.this.closeRequest();
            }

            @Override
            public void receivedSimple(char character) {
                result = String.valueOf(character);
                ChangeClanSymbolAlertController.this.closeRequest();
            }
        });
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // Keyboard focus is needed for the key listener added in updateView to receive typed
            // input.
            stage.setKeyboardFocus(this);
        }
    }

    private void createBackground() {
        ITextureHelper textureHelper = ClansCore.getInstance().getResourceManager().getHelperProvider().getTextureHelper();

        Image background = new Image(textureHelper.white());
        background.setColor(new Color(0x99));
        addActor(background);
        background.setFillParent(true);
        // Tapping the backdrop closes without typing, so the callback gets a null result.
        background.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                ChangeClanSymbolAlertController.this.closeRequest();
            }
        });

    }

    private void setupActor() {
        // Converts the actor's origin to stage coordinates and then into this group, so it keeps
        // its place on screen after addActor moves it out of its old parent.
        Vector2 realPos = new Vector2();
        actor.localToStageCoordinates(realPos);
        stageToLocalCoordinates(realPos);

        actor.setPosition(realPos.x, realPos.y);
        addActor(actor);
    }

    @Override
    protected void closeRequest() {
        // Closes through the container first, then hides the keyboard, reports the result and
        // releases keyboard focus if this group still holds it.
        super.closeRequest();
        Gdx.input.setOnscreenKeyboardVisible(false);
        DelegateHelper.invoke(callback, result);
        Stage stage = getStage();
        if (stage != null && stage.getKeyboardFocus() == this) {
            stage.setKeyboardFocus(null);
        }
    }
}
