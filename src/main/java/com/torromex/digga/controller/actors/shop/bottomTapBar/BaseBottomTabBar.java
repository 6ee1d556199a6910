/*
 * Lays out a fixed-height bar along the bottom of the screen that swaps between a landing
 * background and a shop background and passes each state change to every button. Subclasses supply
 * sub-views and buttons through abstract hooks called from this constructor. They handle clicks in
 * onButtonClick once subscribeToButtons wires each button's click stream.
 */
package com.torromex.digga.controller.actors.shop.bottomTapBar;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.ISafeAreaSlave;
import com.torromex.common.SafeArea;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.controller.actors.shop.ShopState;

public abstract class BaseBottomTabBar extends Table implements ISafeAreaSlave, Disposable {
    private final static String LOG_TAG = BaseBottomTabBar.class.getSimpleName();
    private static final float HEIGHT = 56;

    private Image backgroundImage;
    private Drawable openedBackgroundDrawable;
    private Drawable closedBackgroundDrawable;

    protected ShopState state = ShopState.Closed;

    protected BaseTabBarButton[] allButtons;


    public BaseBottomTabBar(final AssetManager assetManager) {
        setSize(DiggerGame.getGameWidth(), ScaleHelper.scale(HEIGHT));

        TextureAtlas spritePack = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        backgroundImage = new Image();
        backgroundImage.setFillParent(true);
        addActor(backgroundImage);

        // The landing background has one-pixel left and right borders and no top or bottom border.
        // Its scale comes from the scaled bar height and the patch's total height.
        NinePatch closedPatch = new NinePatch(spritePack.findRegion("landing_tabbar_bg"),1,1,0,0);
        float scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(HEIGHT), closedPatch.getTotalHeight());
        closedPatch.scale(scale, scale);
        closedBackgroundDrawable = new NinePatchDrawable(closedPatch);

        NinePatch openedPatch = new NinePatch(spritePack.findRegion("shop_tabbar_bg"),20,20,20,20);
        // The shop background is scaled against a height five units lower than the bar.
        scale = TextureHelper.calculateNinepatchScale(ScaleHelper.scale(HEIGHT-5), openedPatch.getTotalHeight());
        openedPatch.scale(scale, scale);
        openedBackgroundDrawable = new NinePatchDrawable(openedPatch);

        // Order matters: createButtons must fill allButtons before updateView iterates it, or
        // updateView and dispose fail on a null array. Subclass field initializers have not run
        // yet while these hooks execute.
        createSubs();

        createButtons(assetManager);

        updateView();
    }

    public ShopState getState() {
        return state;
    }

    public void setState(ShopState state) {
        // Setting the current state again does nothing, so buttons are only refreshed on an actual
        // change.
        if (this.state == state) return;
        this.state = state;

        updateView();
    }

    protected abstract void onButtonClick(BaseTabBarButton button);

    protected abstract void createButtons(AssetManager assetManager);

    protected abstract void createSubs();

    protected void setSizeForButtons(BaseTabBarButton... buttons){
        // Splits the bar width evenly across the given buttons, each as tall as the bar. For
        // example, a 360-wide bar with four buttons makes each button 90 wide. The result depends
        // on the bar's size at the time of the call.
        float w = this.getWidth()/buttons.length;
        float h = this.getHeight();
        for (BaseTabBarButton button: buttons) {
            button.setSize(w,h);
        }
    }

    protected void subscribeToButtons(BaseTabBarButton... buttons){
        for (BaseTabBarButton button: buttons) {
            button.getClickEventObservable().subscribe(this::onButtonClick);
        }
    }

    protected void updateView(){
        // Only Closed uses the landing background; every shop section uses the opened one.
        backgroundImage.setDrawable(state == ShopState.Closed ? closedBackgroundDrawable : openedBackgroundDrawable);
        for (BaseTabBarButton button: allButtons
                ) {
            button.shopStateChanged(state);
        }
    }

    @Override
    public void applySafeArea(final SafeArea safeArea) {
        // Grows the bar by the bottom inset and pads by the same amount, so content stays above
        // the inset.
        this.setHeight(ScaleHelper.scale(56) + safeArea.bottom);
        this.padBottom(safeArea.bottom);
    }

    @Override
    public void dispose() {
        for (BaseTabBarButton button: allButtons
             ) {
            button.dispose();
        }
    }
}
