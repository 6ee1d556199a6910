package com.torromex.digga.model.game.entities.progression;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.torromex.digga.model.game.entities.progression.tasks.GameTask;

/**
 * One achievement of the achievement module: a leveled task; each reached level is a completion.
 */
public class Achievement {
    private final GameTask task;

    Achievement(GameTask task, IAchievementListener listener) {
        this.task = task;
        if (listener != null) {
            task.setListener(() -> listener.onAchievementComplete(this));
        }
    }

    public int id() {
        return task.getIdentifier();
    }

    public GameTask task() {
        return task;
    }

    /**
     * Number of levels reached so far.
     */
    public int getLevel() {
        return task.getLevel();
    }

    /**
     * False once the last level is reached.
     */
    public boolean isAvailable() {
        return task.isAvailable();
    }

    public boolean isHidden() {
        return task.getData().isHidden();
    }

    public String getCaption() {
        return task.getCaption();
    }

    public String getDetails(boolean forPreLevel) {
        return task.getDetails(forPreLevel);
    }

    public TextureRegion getIconTextureRegion(TextureAtlas atlas) {
        return task.getIconTextureRegion(atlas);
    }

    interface IAchievementListener {
        void onAchievementComplete(Achievement achievement);
    }
}
