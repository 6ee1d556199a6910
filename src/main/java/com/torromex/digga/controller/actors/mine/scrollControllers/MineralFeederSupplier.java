/*
 * Supplies the tappable mineral views that scroll through the mine. The feeder's time to next
 * appearance sets their spacing, and each view placed on screen gets the feeder's next minerals
 * pack. A tap plays a sound, spawns pooled dust and stone particles and collects the pack through
 * the game manager. Level updates, shop subscription changes and global event 1003 are posted to
 * the render thread, where they reset the appearance height, hand every view a fresh pack, or
 * respawn views after a short delay.
 */
package com.torromex.digga.controller.actors.mine.scrollControllers;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.torromex.base.GlobalEventBus;
import com.torromex.common.ScaleHelper;
import com.torromex.common.helpers.AudioHelper;
import com.torromex.digga.controller.music.SoundType;
import com.torromex.digga.controller.objectCollecting.CollectableObject;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.game.GameManager;
import com.torromex.digga.model.game.entities.feeders.MineralFeeder;
import com.torromex.digga.model.game.entities.minerals.MineralsPack;
import com.torromex.digga.view.ParticleActor;
import com.torromex.digga.view.mineScroller.MineScrollerMineralView;
import com.torromex.utils.delegates.Action;

public class MineralFeederSupplier extends MineScrollSupplier  {

    private static final String LOG_TAG = "MineralFeederSupplier";

    /**
     * Unscaled width and height of each mineral view.
     */
    private static final int SIDE_SIZE = 30;
    // Holds minimum distance between border and mineral click-range
    private static final float BORDER_PADDING = 20f;

    private AssetManager assetManager;

    // Events
    private Action<CollectableObject> mineralCollectAction;
    private MineralFeeder feeder;

    // Particle actors pools
    private Pool<ParticleActor> dustParticlesPool = new Pool<ParticleActor>() {
        @Override
        protected ParticleActor newObject() {
            if (!assetManager.isLoaded("particles/tap_mineral_particles/dust")) {
                assetManager.load("particles/tap_mineral_particles/dust", ParticleEffect.class);
                assetManager.finishLoadingAsset("particles/tap_mineral_particles/dust");
            }
            ParticleActor actor = new ParticleActor(assetManager.get(
                    "particles/tap_mineral_particles/dust", ParticleEffect.class));
            actor.setScale(1.f);
            actor.setRepeatable(false);
            actor.allowCompletion();
            return actor;
        }

        @Override
        protected void reset(ParticleActor actor) {
            super.reset(actor);
            actor.reset();
            actor.setRepeatable(false);
            actor.allowCompletion();
            removeActor(actor);
        }
    };
    /**
     * Same as the dust pool, but for the stones effect.
     */
    private Pool<ParticleActor> stonesParticlesPool = new Pool<ParticleActor>() {
        @Override
        protected ParticleActor newObject() {
            if (!assetManager.isLoaded("particles/tap_mineral_particles/stones")) {
                assetManager.load("particles/tap_mineral_particles/stones", ParticleEffect.class);
                assetManager.finishLoadingAsset("particles/tap_mineral_particles/stones");
            }
            ParticleActor actor = new ParticleActor(assetManager.get(
                    "particles/tap_mineral_particles/stones", ParticleEffect.class));
            actor.setScale(1.f);
            actor.setRepeatable(false);
            actor.allowCompletion();
            return actor;
        }

        @Override
        protected void reset(ParticleActor actor) {
            super.reset(actor);
            actor.reset();
            actor.setRepeatable(false);
            actor.allowCompletion();
            removeActor(actor);
        }
    };


    MineralFeederSupplier(MineScrollerController mineScrollerController,
            AssetManager assetManager,
            Action<CollectableObject> tapAction) {
        super(mineScrollerController, false);

        this.assetManager = assetManager;
        this.mineralCollectAction = tapAction;

        GameManager gameManager = CoreManager.getInstance().getGameManager();
        feeder = gameManager.getState().getMineralFeeder();

        // Event callbacks are reposted with postRunnable so view changes run on the application
        // thread.
        gameManager.getLevelsUpdatedEvent()
                .subscribe(v -> {
                    Gdx.app.postRunnable(() -> onLevelUpdated(v));
                });

        fullInit();
        // Only the mineral views receive touches, not the supplier itself.
        setTouchable(Touchable.childrenOnly);

        // Subscription change - minerals get new packs
        CoreManager.getInstance().getShopManager().getState().getSubscription().getChangeEvent()
                .subscribe(v -> Gdx.app.postRunnable(() -> refreshMinerals()));

        // Global event 1003 - minerals respawn
        GlobalEventBus.subscribeOnEvent(1003, () -> {
            Gdx.app.postRunnable(() -> respawnMinerals());
        });
    }

    private void onLevelUpdated(Void v) {
        setHeightToAppear(0);
    }

    @Override
    protected int getViewBufferSize() {
        // The buffer size comes from game configuration rather than a constant.
        return GameConfiguration.getInstance().getClickableMineralsData().getMineralsBufferSize();
    }

    @Override
    protected Actor createView() {
        Actor ret = new MineScrollerMineralView(SIDE_SIZE, SIDE_SIZE, this, assetManager, mineralCollectAction);
        ret.setVisible(false);
        return ret;
    }

    @Override
    protected float getHeightToNextAppearance() {
        // Converts the feeder's remaining time into a scrolled height through the controller; for
        // example, 3 seconds becomes a scaled 60 pixels.
        return getMineScrollerController().getHeightByTime(feeder.getTimeToNextAppearance());
    }

    @Override
    protected Rectangle generateViewBounds(float nextAppearanceHeight, float width, float height) {
        Rectangle ret = super.generateViewBounds(nextAppearanceHeight, width, height);

        // Example at scale 1 with a 720-wide group and a 30-wide view: x = 5 is raised to 20, and
        // x = 700 is lowered to 720 - 20 - 30 = 670.
        float groupWidth = this.getParent().getWidth();

        // If outside of screen - make fully into it's bounds
        if (ret.x < ScaleHelper.scale(BORDER_PADDING)) {
            ret.x = ScaleHelper.scale(BORDER_PADDING);
        } else if (ret.x + width > groupWidth - ScaleHelper.scale(BORDER_PADDING)) {
            ret.x = groupWidth - ScaleHelper.scale(BORDER_PADDING) - width;
        }

        return ret;
    }

    @Override
    protected void moveViewToScreen(Actor actor, float nextAppearanceHeight) {
        super.moveViewToScreen(actor, nextAppearanceHeight);

        // Set new minerals pack for view
        MineScrollerMineralView view = (MineScrollerMineralView) actor;
        // A null actor gets no pack.
        if (view == null) {
            return;
        }
        MineralsPack mineralsPack = feeder.getNextMineralsPack();
        view.setMineralPack(mineralsPack);
    }

    /**
     * Is called when view is tapped
     */
    public void onMineralTap(MineScrollerMineralView view)
    {
        // Play sound of stone touching
        AudioHelper.playSound(SoundType.tapMineral);
        //Vibrate
        if(Gdx.app.getType() == Application.ApplicationType.iOS
                && CoreManager.getInstance().getAudioController() != null){
            CoreManager.getInstance().getAudioController().vibrate(30);
        }

        if (view == null) {
            return;
        }

        // Start the particle
        ParticleActor dustParticle = dustParticlesPool.obtain();
        dustParticle.setPosition(view.getX(Align.center), view.getY(Align.center));
        this.addActor(dustParticle);
        dustParticle.start();
        dustParticle.setOnComplete(() -> dustParticlesPool.free(dustParticle));
        ParticleActor stonesParticle = stonesParticlesPool.obtain();
        stonesParticle.setPosition(view.getX(Align.center), view.getY(Align.center));
        this.addActor(stonesParticle);
        stonesParticle.start();
        stonesParticle.setOnComplete(() -> stonesParticlesPool.free(stonesParticle));

        // Collect the minerals pack
        MineralsPack pack = view.getMineralsPack();
        // A view without a pack still shows particles but collects nothing.
        if (pack == null) {
            return;
        }

        GameManager gameManager = CoreManager.getInstance().getGameManager();
        // animateCollecting is passed as the callback for the collected pack; the third argument
        // is null.
        gameManager.collectFeedersMineralPack(
                pack,
                view::animateCollecting,
                null);

    }

    // Gives every mineral view a new pack
    private void refreshMinerals() {
        // Every mineral view returned by getAllViews gets a fresh pack, which takes one pack from
        // the feeder per view.
        for(Actor actor : getAllViews()){
            if(!(actor instanceof MineScrollerMineralView)) continue;

            MineScrollerMineralView view = (MineScrollerMineralView)actor;

            // Get new pack of minerals and apply it to view
            MineralsPack mineralsPack = feeder.getNextMineralsPack();
            view.setMineralPack(mineralsPack);
        }
    }

    // Respawns minerals after a short delay
    private void respawnMinerals() {
        // After 0.315 seconds the supplier acts with its own height, which the controller's
        // sizeChanged sets to the scaled 1568. This advances it by a full controller height in one
        // step.
        addAction(Actions.delay(0.315f, Actions.run(() -> actWithHeight(getHeight()))));
    }

    /**
     * Lets a mineral view be returned to the buffer from outside this class.
     */
    public void bufferizeView(MineScrollerMineralView view) {
        moveViewToBuffer(view);
    }
}
