/*
 * Shows a single shelter door in the mine scroll only when the easter manager signals it, never
 * through the height-based countdown. Each signal places the pooled door at a random negative
 * offset, tapping the door reports back to the easter manager, and dispose ends the signal
 * subscription.
 */
package com.torromex.digga.controller.actors.mine.scrollControllers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.DiggerGame;
import com.torromex.digga.model.core.CoreManager;

import rx.Subscription;

public class ShelterSupplier extends MineScrollSupplier implements Disposable {
    private final static int BUFFER_SIZE = 1;

    private Subscription subscription;
    private TextureAtlas atlas;

    ShelterSupplier(MineScrollerController mineScrollerController, AssetManager assetManager) {
        super(mineScrollerController, false);

        // The atlas is fetched before fullInit, so it is already set for any createView call made
        // during initialisation.
        atlas = assetManager.get(TextureHelper.getDefaultSpritePackPath(), TextureAtlas.class);

        fullInit();

        subscription = CoreManager.getInstance().getEastersManager().getShelterAppearanceEvent()
                .subscribe(this::onShelterAppear);

        setTouchable(Touchable.childrenOnly);
    }

    @Override
    public void dispose() {
        // The null check and reset make repeated dispose calls harmless.
        if (subscription != null) subscription.unsubscribe();
        subscription = null;
    }

    @Override
    protected float getHeightToNextAppearance() {
        // Zero because appearance is driven by the signal alone, with auto appear disabled below.
        return 0;
    }

    @Override
    protected boolean isAutoAppearDisabled() {
        return true;
    }

    @Override
    protected Actor createView() {
        Image door = new Image();
        door.setDrawable(new TextureRegionDrawable(atlas.findRegion("shelter_enter")));
        door.setSize(ScaleHelper.scale(73), ScaleHelper.scale(48));

        door.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onDoorClick();
            }
        });

        return door;
    }

    private void onDoorClick() {
        CoreManager.getInstance().getEastersManager().onShelterClick();
    }

    private void onShelterAppear(Void v) {
        Actor view = getNextView();
        // With a one-view buffer, a null view here means the signal is skipped instead of placing
        // a door.
        if (view == null) return;

        // The offset is negative and random, between 50 scaled units and half the game height, so
        // the door's position varies between appearances.
        moveViewToScreen(view, -(float)MathUtils.random(ScaleHelper.scale(50),
                DiggerGame.getGameHeight() / 2));
    }

    @Override
    protected int getViewBufferSize() {
        return BUFFER_SIZE;
    }
}
