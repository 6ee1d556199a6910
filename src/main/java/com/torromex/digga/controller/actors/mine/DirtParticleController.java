/*
 * Plays the dirt particle effect, loading its effect file through the base class constructor.
 */
package com.torromex.digga.controller.actors.mine;

import com.badlogic.gdx.assets.AssetManager;

public class DirtParticleController extends ParticleController
{
    private static final String PARTICLE_PATH = "particles/dirt.p";
    
    public DirtParticleController( AssetManager assetManager )
    {
        super( assetManager, PARTICLE_PATH );
        // Runs the effect at time coefficient 1.
        particleActor.setTimeCoefficient(1);
    }
}
