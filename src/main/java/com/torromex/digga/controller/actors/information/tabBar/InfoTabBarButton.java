/*
 * Base scene2d button for the information tab bar: each subclass names two atlas regions, a
 * localization key and the InfoState it stands for, and the constructor turns these into an icon
 * and a centered label. A click plays the tap sound and pushes the button itself through a
 * PublishSubject, which the owning bar subscribes to. The owner then calls infoStateChanged with
 * its current state to swap the icon between the selected and inactive drawables. Layout happens
 * in sizeChanged, so positions follow whatever size the owner sets.
 */
package com.torromex.digga.controller.actors.information.tabBar;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.FontUtils;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.information.InfoState;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.localization.LocalizationManager;

import rx.Observable;
import rx.subjects.PublishSubject;

abstract class InfoTabBarButton extends Group {

    /**
     * Emits this button on each click; a PublishSubject delivers only to subscribers present at
     * emission time, so clicks made before the owner subscribes are not replayed.
     */
    private PublishSubject<InfoTabBarButton> clickEventSubject = PublishSubject.create();

    private Image image = new Image();
    private Label label;

    private Drawable unselectedImageDrawable, selectedImageDrawable;

    public InfoTabBarButton(AssetManager assetManager) {
        super();

        // Image
        image.setTouchable(Touchable.disabled);

        // The abstract getters are called here, inside the superclass constructor and before any
        // subclass field initializers run, so implementations must return values without relying
        // on their own instance fields.
        TextureAtlas atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath());
        this.unselectedImageDrawable = new TextureRegionDrawable(atlas.findRegion(getUnselectedImageName()));
        this.selectedImageDrawable = new TextureRegionDrawable(atlas.findRegion(getSelectedImageName()));

        ScaleHelper.setSize(image, 27, 27);

        addActor(image);

        // Label
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontUtils.getInstance().get(FontUtils.Font.Digits);
        labelStyle.fontColor = new Color(0xBCB6A8FF);
        label = new Label(LocalizationManager.get(getDescription()), labelStyle);
        label.setFontScale(ScaleHelper.scaleFont(10));
        label.pack();
        // A fresh Group still has zero width here, so the label's real width is set later in
        // sizeChanged.
        label.setWidth(getWidth());
        label.setAlignment(Align.center);
        label.setTouchable(Touchable.disabled);

        addActor(label);
        // None of the shown subclasses returns Closed from getButtonState, so every button starts
        // with its inactive icon.
        infoStateChanged(InfoState.Closed);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioHelper.playSound(SoundType.tap);
                clickEventSubject.onNext(InfoTabBarButton.this);
            }
        });
    }

    Observable<InfoTabBarButton> getClickEventObservable() {
        return clickEventSubject;
    }

    protected Image getImage() {
        return image;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // The icon is centered horizontally and lifted 6 scaled units above the vertical middle to
        // leave room for the label, which sits 3 units above the bottom with a 2-unit inset on
        // each side; for a 52-unit-high button the icon center lands at 26 plus 6 units.
        image.setPosition(getWidth() / 2, getHeight() / 2 + ScaleHelper.scale(6), Align.center);
        label.setWidth(getWidth() - ScaleHelper.scale(4));
        label.setPosition(getWidth() / 2, ScaleHelper.scale(3), Align.bottom);
    }

    public final void infoStateChanged(InfoState state) {
        // Only the button whose own state equals the given state shows the selected drawable;
        // every other button reverts to inactive.
        if (state == getButtonState()) {
            image.setDrawable(selectedImageDrawable);
        } else {
            image.setDrawable(unselectedImageDrawable);
        }
    }

    protected abstract String getUnselectedImageName();

    protected abstract String getSelectedImageName();

    protected abstract String getDescription();

    protected abstract InfoState getButtonState();
}
