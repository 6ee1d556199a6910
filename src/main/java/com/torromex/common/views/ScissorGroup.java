/*
 * Draws its children clipped to the group's bounds with a scissor rectangle, unless clipping is
 * switched off.
 */
package com.torromex.common.views;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ScissorGroup extends Group {
    private boolean scissorsEnabled = true;

    public boolean isScissorsEnabled() {
        return scissorsEnabled;
    }

    public void setScissorsEnabled(boolean scissorsEnabled) {
        this.scissorsEnabled = scissorsEnabled;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if(!scissorsEnabled) {
            super.draw(batch, parentAlpha);
            return;
        }
        // Draws sprites queued before this group, so the clip does not cut them.
        batch.flush();
        if(clipBegin()){
            super.draw(batch,parentAlpha);
            // Flushing before clipEnd draws the children's queued sprites while the scissor is
            // still on.
            batch.flush();
            clipEnd();
        }
    }
}
