/*
 * Builds one tab bar button as a group holding a colored background, an icon and a localized
 * caption. It switches the icon, caption visibility and caption color whenever the bar's shop
 * state changes. Subclasses name their icons, caption key and the state they stand for. The
 * constructor calls these abstract getters, so they must not depend on subclass fields. Clicks
 * play a tap sound and call the onClick hook, and unless the button is disabled, publish the
 * button on a subject the bar subscribes to.
 */
package com.torromex.digga.controller.actors.shop.bottomTapBar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Disableable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.shop.ShopState;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.localization.LocalizationManager;

import rx.Observable;
import rx.subjects.PublishSubject;

public abstract class BaseTabBarButton extends Group implements Disableable, Disposable {
    private static final String LOG_TAG = BaseTabBarButton.class.getSimpleName();

    private Drawable closeImageDrawable;
    private Drawable unselectedImageDrawable;
    private Drawable selectedImageDrawable;
    private Image image;
    private Label label;
    private Image background;

    private boolean disabled;

    /**
     * Emits this button on each enabled click; a PublishSubject delivers only to observers
     * subscribed at the time of the click.
     */
    private PublishSubject<BaseTabBarButton> clickEventSubject = PublishSubject.create();

    public BaseTabBarButton(final AssetManager assetManager) {
        TextureAtlas assetPack = assetManager.get(TextureHelper.getDefaultSpritePackPath());

        closeImageDrawable = new TextureRegionDrawable(assetPack.findRegion(getClosedImageName()));
        unselectedImageDrawable = new TextureRegionDrawable(assetPack.findRegion(getUnselectedImageName()));
        selectedImageDrawable = new TextureRegionDrawable(assetPack.findRegion(getSelectedImageName()));

        background = new Image(TextureHelper.fromColor(getBackgroundColor()));
        background.setVisible(false);
        // The group has no size yet here, so sizeChanged redoes this once a size is set.
        background.setSize(getWidth(), getHeight() - ScaleHelper.scale(1));
        background.setTouchable(Touchable.disabled);
        addActor(background);

        //image
        image = new Image();
        ScaleHelper.setSize(image, 44, 43);
        image.setTouchable(Touchable.disabled);
        addActor(image);

        //label
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = new Color(0xBCB6A8FF);
        label = new Label(LocalizationManager.get(getDescription()), labelStyle);
        label.setTouchable(Touchable.disabled);

        float scale = ScaleHelper.scaleFont(10);
        label.setFontScale(scale);
        // Packs at the scaled font size first, so the label keeps the packed height when its width
        // is overwritten below.
        label.pack();

        label.setAlignment(Align.center);
        label.setWidth(getWidth());
        addActor(label);
        // The caption starts hidden to match the Closed look that shopStateChanged applies next.
        label.setVisible(false);

        shopStateChanged(ShopState.Closed);

        addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                // onClick runs even for a disabled button, so subclass hooks see every tap; only
                // the emission to subscribers is skipped.
                onClick();
                if (isDisabled()){
                    return;
                }
                clickEventSubject.onNext(BaseTabBarButton.this);
            }
        });
    }

    protected abstract ShopState getButtonState();

    protected abstract String getClosedImageName();

    protected abstract String getUnselectedImageName();

    protected abstract String getSelectedImageName();

    protected abstract String getDescription();

    protected Observable<BaseTabBarButton> getClickEventObservable() {
        return clickEventSubject;
    }

    protected Image getImage() {
        return image;
    }

    public void showBackground(boolean value) {
        background.setVisible(value);
    }

    @Override
    public void setDisabled(boolean b) {
        disabled = b;
    }

    @Override
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        image.setX(this.getWidth()/2, Align.center);
        // When the caption is shown, the icon sits 6 scaled units above center, leaving the bottom
        // edge for the caption.
        image.setY(label.isVisible() ? this.getHeight()/2 + ScaleHelper.scale(6) : this.getHeight()/2, Align.center);

        label.setWidth(this.getWidth() - ScaleHelper.scale(4));
        label.setPosition(this.getWidth()/2, ScaleHelper.scale(5), Align.bottom);

        background.setPosition(0, 0, Align.bottomLeft);
        // One scaled unit is left uncovered at the top of the background.
        background.setSize(getWidth(), getHeight() - ScaleHelper.scale(1));
    }

    /**
     * Chooses one of three looks. Closed shows the landing icon without a caption, this button's
     * own state shows the selected icon with a dark caption, and any other shop state shows the
     * unselected icon with a light caption. In every case the icon is sized from half its
     * drawable's minimum size before being centered.
     */
    public final void shopStateChanged(final ShopState state) {
        if (state == ShopState.Closed){
            image.setDrawable(closeImageDrawable);
            ScaleHelper.setSize(image, image.getDrawable().getMinWidth()/2, image.getDrawable().getMinHeight()/2);
            label.setVisible(false);
            image.setPosition(this.getWidth()/2, this.getHeight()/2, Align.center);
            // The hook is queued with postRunnable, so subclass hooks run later on the render
            // thread rather than inside this call, including the call made during construction.
            Gdx.app.postRunnable(this::onClosedDrawableSet);
        }
        else {
            if (state == getButtonState())
            {
                image.setDrawable(selectedImageDrawable);
                ScaleHelper.setSize(image, image.getDrawable().getMinWidth()/2, image.getDrawable().getMinHeight()/2);
                label.setVisible(true);
                label.getStyle().fontColor = new Color(0x534747FF);
                image.setPosition(this.getWidth()/2, this.getHeight()/2 + ScaleHelper.scale(6), Align.center);
                Gdx.app.postRunnable(this::onSelectedDrawableSet);
            }
            else {
                image.setDrawable(unselectedImageDrawable);
                ScaleHelper.setSize(image, image.getDrawable().getMinWidth()/2, image.getDrawable().getMinHeight()/2);
                label.setVisible(true);
                label.getStyle().fontColor = new Color(0xBCB6A8FF);
                image.setPosition(this.getWidth()/2, this.getHeight()/2 + ScaleHelper.scale(6), Align.center);
                Gdx.app.postRunnable(this::onUnselectedDrawableSet);
            }
        }
    }

    protected void onClick() { }

    protected void onClosedDrawableSet() { }

    protected void onSelectedDrawableSet() { }

    protected void onUnselectedDrawableSet() { }

    protected Color getBackgroundColor(){
        // Default red fill for the background; subclasses may override it.
        return new Color(0xe74d4cff);
    }

    protected void updateInfo(final ShopState state, final boolean isSelected){
        // The base version shows the background exactly when isSelected is true.
        showBackground(isSelected);
    }

    @Override
    public void dispose() {

    }
}
