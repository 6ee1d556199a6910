/*
 * Base for achievements keyed by a service id. Subclasses report current progress through
 * isAvailable, start listening through enable, and call activate, which forwards to the listener
 * given by setListener. The nested Builder picks the subclass from the data's type.
 */
package com.torromex.digga.model.gameservices.achieves;

import com.badlogic.gdx.utils.Disposable;

public abstract class GameServiceAchievement implements Disposable {

    private String key;

    protected GameServicesAchievementsListener listener;

    protected GameServiceAchievement(final String serviceId) {
        key = serviceId;
    }

    /**
     * Set parent achievements listener
     *
     * @param listener - GameServicesAchievementsListener
     */
    public void setListener(GameServicesAchievementsListener listener) {
        this.listener = listener;
    }

    public String getKey() {
        return key;
    }

    /**
     * Available method : <br>
     * should return true only when achivement is accessible
     *
     * @return true , if achivement is accessible
     */
    public abstract boolean isAvailable();

    public abstract void enable();

    /**
     * Without a listener the activation is dropped silently, so setListener must come before any
     * event that can activate.
     */
    protected void activate() {
        if (listener != null) {
            listener.onActivateAchievement(this);
        }
    }

    /**
     * Subclasses call this first and then unsubscribe their own events.
     */
    @Override
    public void dispose() {

    }

    public static final class Builder {

        GameServicesAchievementData data;

        /**
         * Clears the data, so build returns null until setData is called again.
         */
        void clean() {
            data = null;
        }

        public GameServiceAchievement build() {
            // Returns null for missing data or a missing service id, and the default branch
            // returns null for any other type.
            if (data == null || data.getServiceId() == null) return null;
            switch (data.getType()) {
                case depth:
                    return new DepthAchievement(data);
                case coins:
                    return new CoinsAchievement(data);
                case recipe:
                    return new RecipesAchievement(data);
                case parts:
                    return new PartsAchievement(data);
                case license:
                    return new MineralLicenseAchievement(data);
                default:
                    return null;
            }
        }

        public void setData(GameServicesAchievementData data) {
            this.data = data;
        }
    }
}
