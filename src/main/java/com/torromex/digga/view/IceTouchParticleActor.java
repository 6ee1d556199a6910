/*
 * Plays a one-shot tap particle burst. The constructor loads the shared asset if needed, blocking
 * until it is ready, and copies the effect so each actor runs its own instance. The copy goes into
 * a non-repeating ParticleActor, which removes this group from its parent on completion. Callers
 * add the actor to the scene, then call start.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Group;

public class IceTouchParticleActor extends Group {
    private ParticleActor particleActor;

    public IceTouchParticleActor(AssetManager assetManager) {
        if (!assetManager.isLoaded("particles/tap_particles", ParticleEffect.class)) {
            assetManager.load("particles/tap_particles", ParticleEffect.class);
            assetManager.finishLoadingAsset("particles/tap_particles");
        }

        ParticleEffect particleEffect =
                new ParticleEffect(assetManager.<ParticleEffect>get("particles/tap_particles"));

        particleActor = new ParticleActor(particleEffect);
        particleActor.setScale(1.4f);
        addActor(particleActor);

        particleActor.setRepeatable(false);
        particleActor.setOnComplete(this::remove);
    }

    public void start() {
        particleActor.start();
    }
}
