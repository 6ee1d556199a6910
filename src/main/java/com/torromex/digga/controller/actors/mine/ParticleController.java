/*
 * Wraps a single ParticleActor in a non-touchable group: loadParticle builds the actor from an
 * AssetManager asset, and the animation methods then start, play once, stop or finish it. The time
 * coefficient and completion callbacks are held by the controller, so they carry over to each
 * actor a later loadParticle creates. The finished flag, set by finish, makes startAnimation and
 * playOnceAnimation do nothing until a new particle is loaded or the current one is unloaded.
 */
package com.torromex.digga.controller.actors.mine;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.torromex.digga.view.ParticleActor;

import java.util.LinkedList;

public class ParticleController extends Group
{
    private float timeCoefficient;
    protected ParticleActor particleActor;
    private AssetManager assetManager;

    private boolean finished;

    private LinkedList<Runnable> callbacks = new LinkedList<>();

    /**
     * Create particle controller. Don't forget to load particles before showing/hiding
     * @param assetManager assets manager for particles
     */
    public ParticleController (AssetManager assetManager)
    {
        this.assetManager = assetManager;
        setTouchable(Touchable.disabled);
    }

    /**
     * Create particle controller and load initial particle. At this point, call to {@link #loadParticle(String)}
     * is extra and should be avoided
     * @param assetManager assetManager assets manager for particles
     * @param initialParticlePath path to initial particle file
     */
    public ParticleController (AssetManager assetManager, String initialParticlePath)
    {
        this(assetManager);
        loadParticle(initialParticlePath);
    }

    /**
     * A missing asset is loaded synchronously, blocking until it is ready. The effect is then
     * copied into a new ParticleEffect so this controller's actor gets its own instance rather
     * than the shared asset.
     */
    public void loadParticle(String particlePath)
    {
        boolean lastParticleLoaded = false;
        if (!assetManager.isLoaded(particlePath))
        {
            assetManager.load(particlePath, ParticleEffect.class);
            assetManager.finishLoadingAsset(particlePath);
            lastParticleLoaded = true;
        }
        ParticleEffect effect = new ParticleEffect(assetManager.get(particlePath, ParticleEffect.class));
        if (lastParticleLoaded)
            effect.scaleEffect(1);

        // The previous actor is stopped and detached before the replacement is added, so the group
        // holds one particle actor at a time.
        if (particleActor != null)
        {
            particleActor.stop();
            particleActor.remove();
            particleActor = null;
        }

        particleActor = new ParticleActor(effect);
        particleActor.setTimeCoefficient(timeCoefficient);

        // The list is read when the effect completes, so callbacks added after loading still run,
        // in the order they were added.
        particleActor.setOnComplete(() -> {
            for (Runnable runnable : callbacks)
                runnable.run();
        });

        addActor(particleActor);

        finished = false;
    }

    public void unloadParticle()
    {
        if (particleActor != null)
        {
            particleActor.stop();
            particleActor.remove();
            particleActor = null;
        }

        finished = false;
    }

    @Override
    protected void sizeChanged()
    {
        super.sizeChanged();
        if (particleActor != null)
            particleActor.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
    }

    public void startAnimation()
    {
        if (particleActor == null || finished)
            return;
        particleActor.start();
        particleActor.setContinous(true);
        particleActor.setRepeatable(true);
    }

    public void playOnceAnimation()
    {
        if (particleActor == null || finished)
            return;
        // Clearing the continuous and repeat flags before start lets the effect end after one run,
        // unlike startAnimation, which loops.
        particleActor.setContinous(false);
        particleActor.setRepeatable(false);
        particleActor.allowCompletion();
        particleActor.start();
    }

    public void endAnimation()
    {
        if (particleActor == null)
            return;
        particleActor.setContinous(false);
        particleActor.setRepeatable(false);
        particleActor.stop();
    }

    /**
     * Unlike endAnimation, this also lets the running emission complete and marks the controller
     * finished, blocking restarts.
     */
    public void finish()
    {
        if (particleActor == null)
            return;
        particleActor.stop();
        particleActor.setRepeatable(false);
        particleActor.allowCompletion();
        finished = true;
    }

    public void setTimeCoefficient(float timeCoefficient)
    {
        this.timeCoefficient = timeCoefficient;

        if (particleActor == null)
            return;
        particleActor.setTimeCoefficient(timeCoefficient);
    }

    public void addCompletionCallback(Runnable runnable)
    {
        if (runnable == null)
            return;
        this.callbacks.add(runnable);
    }
}
