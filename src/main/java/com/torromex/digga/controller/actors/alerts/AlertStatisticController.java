/*
 * Shows a StatisticInfoController under a top strip, with a thin border on its top edge and a
 * close button at the top-left. After the base close, the callback stored under
 * AlertInfo.block.key runs and then the UIStack entry pushed in startWork is popped. applySafeArea
 * first passes the inset to the info controller, then re-anchors the border to its top and moves
 * the close button inside the left and top insets.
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
import com.torromex.digga.controller.actors.information.statistic.StatisticInfoController;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.alerts.entities.AlertInfo;
import com.torromex.utils.delegates.DelegateHelper;

class AlertStatisticController extends AlertController implements ISafeAreaSlave {

    /**
     * Base units left above the info controller; its height is the alert height minus this value
     * after scaling.
     */
    private static final float DESC_CONTROLLER_TOP_PADDING = 75f;

    /**
     * Packed RGBA ints passed to libGDX Color.
     */
    private static final Color BACKGROUND_COLOR = new Color(153);
    private static final Color BORDER_COLOR = new Color(505553919);
    private StatisticInfoController infoController;
    private Image border;
    private Button closeButton;

    /**
     * Set in updateView and handed to DelegateHelper.run on each closeRequest.
     */
    private Runnable closeCallback;

    AlertStatisticController(AlertContainerController container, AssetManager aManager) {
        super(container);
        setSize(container.getWidth(), container.getHeight());
        createViews(aManager);
    }

    @Override
    public void applySafeArea(SafeArea safeArea) {
        infoController.applySafeArea(safeArea);
        // Re-read after the info controller applies the inset, so the border follows its top.
        border.setPosition(0, infoController.getY(Align.top));
        closeButton.setPosition(
                ScaleHelper.scale(10) + safeArea.left,
                getHeight() - ScaleHelper.scale(10) - safeArea.top,
                Align.topLeft
        );
    }

    @Override
    protected void updateView() {
        // The value stored under AlertInfo.block.key must be a Runnable, or this cast throws
        // ClassCastException.
        closeCallback = (Runnable) getAlert().alertInfo.get(AlertInfo.block.key);
    }

    @Override
    protected void startWork() {
        super.startWork();
        UIStack.onOpen(UIStack.Controller.StatisticsAlert);
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        // The callback runs after the base close and before the UI stack pop.
        DelegateHelper.run(closeCallback);
        UIStack.controllerClosed();
    }

    private void createViews(AssetManager aManager) {
        Image back = new Image(TextureHelper.fromColor(BACKGROUND_COLOR));
        back.setFillParent(true);
        addActor(back);

        //description
        infoController = new StatisticInfoController(getWidth(), getHeight() - ScaleHelper.scale(DESC_CONTROLLER_TOP_PADDING), aManager);
        addActor(infoController);

        //border
        border = new Image(TextureHelper.fromColor(BORDER_COLOR));
        border.setSize(getWidth(), ScaleHelper.scale(5));
        // The border's bottom sits on the info controller's top, so it fills the first 5 of those
        // 75 units.
        border.setPosition(0, infoController.getY(Align.top));
        addActor(border);

        //close button
        TextureAtlas primaryAtlas = aManager.get(TextureHelper.getDefaultSpritePackPath());
        closeButton = new TintFixedSizeButton(new TextureRegionDrawable(primaryAtlas.findRegion("navigation_button_close")));
        ScaleHelper.setSize(closeButton, 55, 55);
        // Anchored 10 units in from the top-left corner; applySafeArea adds the left and top
        // insets to this.
        closeButton.setPosition(ScaleHelper.scale(10), getHeight() - ScaleHelper.scale(10), Align.topLeft);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                closeRequest();
            }
        });
        addActor(closeButton);
    }
}
