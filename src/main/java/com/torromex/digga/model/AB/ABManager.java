/*
 * Assigns the mine-background A/B group once. A saved state is kept unchanged. A new state gets
 * group B with the configured probability only when testing is requested and enabled, and group A
 * otherwise.
 */
package com.torromex.digga.model.AB;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;

public class ABManager {
    private static final String LOG_TAG = ABManager.class.getSimpleName();
    private ABState state;

    public ABManager(ABData data, ABState state, boolean makeTest) {
        this.state = state != null ? state : new ABState();
        if (state == null) {
            if (makeTest && data.isEnabled()) {
                this.state.mineBackgroundTest = MathUtils.randomBoolean(data.mineBackgroundProb());
            } else {
                this.state.mineBackgroundTest = ABState.MINE_BACKGROUND_TEST_A;
            }
        }
        Gdx.app.log(LOG_TAG, "is background A: " + !this.state.mineBackgroundTest);
    }

    public ABState getState() {
        return state;
    }
}
