package com.badlogic.gdx.math;

/**
 * The game's own interpolations, beside libGDX's Interpolation.
 */
public final class ExtraInterpolation {
    private ExtraInterpolation() {
    }

    /**
     * Eases out like a damped spring: overshoots the target a little (about 2%), settles back and
     * ends exactly on it.
     */
    public static final Interpolation smoothSpring = new Interpolation() {
        @Override
        public float apply(float a) {
            if (a >= 1f) {
                return 1f;
            }
            return 1f - (float) (Math.pow(2, -10 * a) * Math.cos(a * Math.PI * 2.5));
        }
    };
}
