/*
 * Plays an earthfall particle effect whose file is chosen by an index, and can switch at runtime
 * between a normal and a boost variant.
 */
package com.torromex.digga.controller.actors.mine;

import com.badlogic.gdx.assets.AssetManager;

public class EarthfallParticleController extends ParticleController
{
    private final static String PARTICLE_PATH       = "particles/particles_%s";
    private final static String PARTICLE_BOOST_PATH = "particles/particles_%s_boost";
    
    /**
     * Kept so both paths can be rebuilt later; for example, index 3 gives particles/particles_3
     * and particles/particles_3_boost.
     */
    private final int           index;
    
    public EarthfallParticleController( AssetManager assetManager, int index )
    {
        super( assetManager, String.format( PARTICLE_PATH, index ) );
        this.index = index;
    }
    
    public void activateBoost()
    {
        // Reloads the effect from the boost variant; activateDefault switches back to the normal
        // file.
        loadParticle( String.format( PARTICLE_BOOST_PATH, index ) );
    }
    
    public void activateDefault()
    {
        loadParticle( String.format( PARTICLE_PATH, index ) );
    }
}
