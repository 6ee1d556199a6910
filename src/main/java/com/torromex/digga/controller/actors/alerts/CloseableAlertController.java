/*
 * Alert base that fills its parent container and keeps a close button at the top-left, drawn above
 * every other child. A click on the button calls onCloseClick, which asks the alert to close
 * unless a subclass overrides it. Subclasses may hide or show the button, and applySafeArea moves
 * it inside the screen insets.
 */
package com.torromex.digga.controller.actors.alerts;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.common.views.TintFixedSizeButton;

import static com.torromex.common.ScaleHelper.scale;

public abstract class CloseableAlertController extends AlertController implements ISafeAreaSlave {

    private TintFixedSizeButton closeButton;

    protected CloseableAlertController(AlertContainerController parentController, AssetManager assetManager) {
        super(parentController);

        setSize(parentController.getWidth(),
                parentController.getHeight());

        TextureRegion regionClose = TextureHelper.findRegion(assetManager, TextureHelper.SpritePack.DEFAULT, "navigation_button_close");
        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(regionClose));
        ScaleHelper.setSize(closeButton, 55, 55);
        // The top-left corner is inset by scale(10) from the left and top edges; applySafeArea
        // later adds the insets to this same offset.
        closeButton.setPosition(scale(10), getHeight() - scale(10), Align.topLeft);

        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onCloseClick();
            }
        });

        // Calls the superclass directly, which skips the override below; that override would only
        // bring this same button to the front.
        super.addActor(closeButton);
    }

    @Override
    public void addActor(Actor actor) {
        // Every child added after construction passes through here, so the close button is raised
        // again and stays drawn and hit-tested above it.
        super.addActor(actor);
        closeButton.toFront();
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        // Example: with height 800, scale(10)=10 and a top inset of 30, the button's top edge sits
        // at 760 and its left edge at 10 plus the left inset.
        closeButton.setPosition(scale(10) + safeArea.left,
                getHeight() - scale(10) - safeArea.top,
                Align.topLeft);
    }

    protected final void hideCloseButton() {
        closeButton.setVisible(false);
    }

    protected final void showCloseButton() {
        closeButton.setVisible(true);
    }

    protected void onCloseClick() {
        closeRequest();
    }
}
