/*
 * Particle controller whose effect file is picked by a path number.
 */
package com.torromex.digga.controller.actors.mine;

import com.badlogic.gdx.assets.AssetManager;

public class MineralsParticleController extends ParticleController
{
    private static final String PARTICLE_PATH = "particles/boosts/minerals_%s";

    public MineralsParticleController(AssetManager assetManager)
    {
        super(assetManager);
    }

    public void loadForPath(int path)
    {
        // For example, path 3 loads "particles/boosts/minerals_3".
        loadParticle(String.format(PARTICLE_PATH, path));
    }
}
