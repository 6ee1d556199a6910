/*
 * Shows one mine booster icon in the scroller and hands taps to the booster supplier through
 * onBoostTap. setMineBooster loads the icon, halves and centres it, and works out whether the view
 * is visible. animateCollecting plays a pop-and-fade, then restores the transform and marks the
 * view collected. Game-state events keep it in step: a monster change swaps the icon, an
 * interactive booster start hides the view, and its end shows the view again unless it was
 * collected or holds no booster. The two interactive-booster handlers defer their visibility
 * change to the render loop with Gdx.app.postRunnable.
 */
package com.torromex.digga.view.mineScroller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.common.helpers.TextureHelper;
import com.torromex.digga.controller.actors.mine.ParticleController;
import com.torromex.digga.controller.actors.mine.scrollControllers.MineBoosterSupplier;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.game.entities.boosters.MineBooster;

public class MineScrollerBoosterView extends Group {

    private Image image;
    private MineBooster mineBooster;
    private AssetManager assetManager;
    private MineBoosterSupplier supplier;

    /**
     * Set true only by the run step at the end of animateCollecting and cleared when
     * setMineBooster gets a non-null booster; the interactive-booster end handler reads it so a
     * collected view stays hidden.
     */
    private boolean collected;

    public MineScrollerBoosterView(float width, float height, final MineBoosterSupplier supplier, AssetManager assetManager){

        this.supplier = supplier;

        // The group's own size is the tap area, because the image below is untouchable and the
        // click listener sits on the group.
        setSize(width, height);

        this.assetManager = assetManager;
        image = new Image();
        image.setTouchable(Touchable.disabled);
        image.setOrigin(Align.center);
        addActor(image);

        this.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onClick();
            }
        });

        CoreManager.getInstance().getGameManager().getState().getMonsterActiveValueChangedEvent().subscribe(this::onMonsterActiveValueChanged);

        CoreManager.getInstance().getGameManager().getState().getInteractiveBoosterActivationEvent().subscribe(aBoolean -> Gdx.app.postRunnable(() -> setVisible(false)));

        // After an interactive booster ends, the view shows only when it holds a booster that has
        // not been collected.
        CoreManager.getInstance().getGameManager().getState().getInteractiveBoosterEndEvent().subscribe(aBoolean -> Gdx.app.postRunnable(()-> setVisible(!collected && mineBooster != null)));
    }

    private void onClick()
    {
        // The view hides only once a tap is accepted, so a tap rejected for lack of energy leaves
        // it visible.
        if(mineBooster.isInteractive() || getParent() == null)
        {
            // Any running action, either the shake below or the collect animation, makes the tap
            // do nothing, so repeated taps cannot stack pulses.
            if (hasActions())
                return;

            // With energy at zero or below, the view pulses to 1.03 and back over 0.2 s each way
            // and plays a sound, and the supplier is not called.
            if(CoreManager.getInstance().getGameManager().getState().getDigger().getCurrentEnergy() <= 0)
            {
                addAction(Actions.sequence(Actions.scaleTo(1.03f, 1.03f, 0.2f, Interpolation.swingOut), Actions.scaleTo(1f, 1f, 0.2f)));

                AudioHelper.playSound(SoundType.noMoney);

                return;
            }

            setVisible(false);
            supplier.onBoostTap(this);

            return;
        }

        // In the plain path the view hides first, and the supplier is called whether or not the
        // particle burst below plays.
        setVisible(false);

        // Three one-shot effects start at the view's centre in parent coordinates; each removes
        // itself from the parent on completion through a posted runnable, and only if the view
        // still has a parent.
        if(!CoreManager.getInstance().getGameManager().getState().isMonsterActive() && mineBooster.getCaption().contains("MINERALS_MULTIPLIER"))
        {
            ParticleController particleController = new ParticleController(assetManager);
            particleController.loadParticle("particles/many_sources/dirt");
            particleController.setPosition(getX(Align.center),
                    getY(Align.center));
            particleController.setTimeCoefficient(1);
            particleController.playOnceAnimation();
            particleController.addCompletionCallback(()-> Gdx.app.postRunnable(()-> {
                if(getParent() != null)
                    getParent().removeActor(particleController);
            }));
            // The effects are added to the parent rather than to this group, so they still draw
            // after this group has been hidden.
            getParent().addActor(particleController);

            ParticleController mineralsParticleController = new ParticleController(assetManager);
            mineralsParticleController.loadParticle("particles/many_sources/minerals");
            mineralsParticleController.setPosition(getX(Align.center), getY(Align.center));
            mineralsParticleController.setTimeCoefficient(1);
            mineralsParticleController.playOnceAnimation();
            mineralsParticleController.addCompletionCallback(()-> Gdx.app.postRunnable(()-> {
                if(getParent() != null)
                    getParent().removeActor(mineralsParticleController);
            }));
            getParent().addActor(mineralsParticleController);

            ParticleController ringsParticleController = new ParticleController(assetManager);
            ringsParticleController.loadParticle("particles/many_sources/rings");
            ringsParticleController.setPosition(getX(Align.center),
                    getY(Align.center));
            ringsParticleController.setTimeCoefficient(1);
            ringsParticleController.playOnceAnimation();
            ringsParticleController.addCompletionCallback(()-> Gdx.app.postRunnable(()-> {
                if(getParent() != null)
                    getParent().removeActor(ringsParticleController);
            }));
            getParent().addActor(ringsParticleController);
        }

        supplier.onBoostTap(this);
    }

    public MineBooster getMineBooster(){
        return mineBooster;
    }

    public void setMineBooster(MineBooster booster){
        mineBooster = booster;

        if (mineBooster == null){
            image.setDrawable(null);
        } else {
            updateImage();
            image.pack();

            // The image is packed to its region size and then halved, so a 128×96 region becomes
            // 64×48 before ScaleHelper.setSize is applied.
            image.setSize(image.getWidth()/2, image.getHeight()/2);
            ScaleHelper.setSize(image, image.getWidth(), image.getHeight());

            image.setPosition(getWidth()/2, getHeight()/2, Align.center);

            collected = false;
        }

        // A null booster leaves no drawable, so the view is hidden; a booster set while an
        // interactive booster is active also stays hidden until the end event.
        setVisible(!CoreManager.getInstance().getGameManager().getState().isInteractiveBoosterActive() && !(image.getDrawable() == null));
    }

    /**
     * Touch stays disabled until the run step, so taps during the animation are ignored. A caption
     * containing MINERALS_MULTIPLIER gives a 0.25 s fade with no rise and scale 1.25, and any
     * other caption gives a 0.5 s fade, a 75-unit rise and scale 1.5. In both cases the scale
     * reaches its target in 0.1 s.
     */
    public void animateCollecting(){

        setTouchable(Touchable.disabled);
        setOrigin(Align.center);

        float time;
        float moveBy;
        float scale;

        if(mineBooster.getCaption().contains("MINERALS_MULTIPLIER"))
        {
            time = 0.25f;
            moveBy = 0;
            scale = 1.25f;
        }
        else
        {
            time = 0.5f;
            moveBy = 75;
            scale = 1.5f;
        }

        addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(scale, scale, 0.1f),
                Actions.moveBy(0, moveBy, time),
                Actions.alpha(0, time)),
                Actions.run(() -> {
                    // Scale, alpha, origin and touchability are put back so the view can be reused
                    // by a later setMineBooster call.
                    setVisible(false);
                    setScale(1);
                    getColor().a = 1;
                    setOrigin(0, 0);
                    setTouchable(Touchable.enabled);
                    collected = true;
                })));
    }

    private void updateImage(){
        if (mineBooster == null){

            image.setDrawable(null);

            return;
        }

        // While a monster is active, the monstered icon name is used in place of the regular one.
        String iconName = CoreManager.getInstance().getGameManager().getState().isMonsterActive() ? mineBooster.getMonsteredIconName() : mineBooster.getIconName();

        image.setDrawable(new TextureRegionDrawable(
                TextureHelper.findRegion(
                        assetManager,
                        TextureHelper.SpritePack.DEFAULT,
                        iconName)));
        image.setOrigin(Align.center);
    }

    private void onMonsterActiveValueChanged(boolean monsterActive)
    {
        // The current monster state is read from game state instead of the argument, and
        // updateImage clears the drawable when no booster is set.
        updateImage();
    }
}
