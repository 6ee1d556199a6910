/*
 * Shows a dimmed full-screen alert with a money box icon pushed partly past the left screen edge.
 * Any click on the alert closes it. Opening registers the alert with UIStack, and closing calls
 * super.closeRequest and then UIStack.controllerClosed. updateView has nothing to lay out.
 */
package com.torromex.digga.controller.actors.alerts.moneyBox;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.UIStack;
import com.torromex.digga.controller.actors.alerts.AlertContainerController;
import com.torromex.digga.controller.actors.alerts.AlertController;

public class AlertMoneyBoxLostController extends AlertController {
    private static final Color FILLING_COLOR = new Color(0x534a41f0);

    private AssetManager assetManager;

    public AlertMoneyBoxLostController(AlertContainerController container, AssetManager assetManager) {
        super(container);

        this.assetManager = assetManager;

        // The size must be set before createViews, which centers the icon on half the height.
        setSize(DiggerGame.getGameWidth(), DiggerGame.getGameHeight());

        createViews();

        // The listener sits on the whole alert, and the backdrop fills it, so a tap anywhere
        // counts.
        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                closeRequest();
            }
        });
    }

    @Override
    protected void startWork() {
        super.startWork();
        UIStack.onOpen(UIStack.Controller.MoneyBoxLostAlert);
    }

    @Override
    protected void updateView() {
    }

    @Override
    protected void closeRequest() {
        super.closeRequest();
        UIStack.controllerClosed();
    }

    private void createViews() {
        Image bg = new Image(TextureHelper.singleWhiteTexture());
        bg.setColor(FILLING_COLOR);
        bg.setFillParent(true);
        addActor(bg);

        TextureAtlas external = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        Image mb = new Image(external.findRegion("mb_full"));
        ScaleHelper.setSize(mb, 245, 141);
        // The center is 20 scaled units left of the screen edge, so of the 245-unit-wide icon,
        // 122.5 + 20 = 142.5 units lie off-screen.
        mb.setPosition(0 - ScaleHelper.scale(20), getHeight() / 2, Align.center);
        addActor(mb);
    }
}
