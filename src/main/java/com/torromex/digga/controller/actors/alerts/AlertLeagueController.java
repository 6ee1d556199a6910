/*
 * Full-screen league alert with a solid background, a LeagueInfoController covering the whole
 * alert, and a close button in the top-left corner. updateView picks up a Runnable from the
 * alert's info. closeRequest runs it after the base close and before popping the UIStack entry
 * that startWork pushed. applySafeArea keeps the close button clear of screen insets and forwards
 * the insets to the info view.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.information.league.LeagueInfoController;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.utils.delegates.DelegateHelper;

public class AlertLeagueController extends AlertController implements ISafeAreaSlave {
    private static final Color BACKGROUND_COLOR = new Color(153);

    private Button closeButton;
    private LeagueInfoController infoController;
    private Runnable closeCallback;

    protected AlertLeagueController(AlertContainerController container, AssetManager assetManager) {
        super(container);
        setSize(container.getWidth(), container.getHeight());

        createViews(assetManager);
    }

    @Override
    protected void updateView() {
        // The value stored under this key must be a Runnable, or the cast throws
        // ClassCastException.
        closeCallback = (Runnable) getAlert().alertInfo.get(AlertInfo.block.key);
    }

    @Override
    public void dispose() {
        super.dispose();

        // The info view is created and owned here, so it is disposed together with the alert.
        infoController.dispose();
    }

    @Override
    protected void startWork() {
        super.startWork();

        UIStack.onOpen(UIStack.Controller.LeagueAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();

        // Runs after the base close request; the UIStack entry from startWork is removed
        // afterwards.
        DelegateHelper.run(closeCallback);
        UIStack.controllerClosed();
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Insets shift the button inward. With scale 1, left inset 20 and top inset 30 on a
        // 600-high alert, its top-left corner lands at (30, 560).
        closeButton.setPosition(safeArea.left + ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10) - safeArea.top, Align.topLeft);

        infoController.applySafeArea(safeArea);
    }

    private void createViews(AssetManager assetManager) {
        Image backgroundImage = new Image(TextureHelper.fromColor(BACKGROUND_COLOR));
        backgroundImage.setFillParent(true);
        addActor(backgroundImage);

        infoController = new LeagueInfoController(getWidth(), getHeight(), assetManager);
        // Added after the background so it draws on top of it.
        addActor(infoController);

        TextureAtlas defaultAtlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(defaultAtlas.findRegion("navigation_button_close")));
        ScaleHelper.setSize(closeButton,55,55);
        // Initial spot without insets; applySafeArea repositions it.
        closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                AudioHelper.playSound(SoundType.tap);
                closeRequest();
            }
        });
        // Added last so it draws above the info view and is hit first by touches.
        addActor(closeButton);
    }
}
