/*
 * Holds the services and settings the MTG module is configured with: resource manager, config
 * string, game, analytics and clans adapters, time anti-cheat, server URL and scale helper.
 * Callers read them through getters only. An instance can be obtained only through the nested
 * Builder, whose chained setters write straight into a pending instance until build() hands it
 * over.
 */
package com.torromex.mtg;

import com.torromex.base.ResourceManager;
import com.torromex.base.interfaces.IScaleHelper;
import com.torromex.base.interfaces.ITimeAntiCheat;
import com.torromex.mtg.game.ClansProvider;
import com.torromex.mtg.game.IAnalyticsAdapter;
import com.torromex.mtg.game.IGameAdapter;

public class MTGSystemParameters {

    private ResourceManager resourceManager;
    private String config;
    private IGameAdapter gameAdapter;
    private ITimeAntiCheat antiCheat;
    private ClansProvider clansProvider;
    private String serverUrl;
    private IAnalyticsAdapter analyticsAdapter;
    private IScaleHelper scaleHelper;

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ITimeAntiCheat getAntiCheat() {
        return antiCheat;
    }

    public ClansProvider getClansProvider() {
        return clansProvider;
    }

    public String getConfig() {
        return config;
    }

    public IGameAdapter getGameAdapter() {
        return gameAdapter;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public IAnalyticsAdapter getAnalyticsAdapter() {
        return analyticsAdapter;
    }

    public IScaleHelper getScaleHelper() {
        return scaleHelper;
    }

    /**
     * Private so that Builder is the only way to get an instance; any field the builder never sets
     * stays null.
     */
    private MTGSystemParameters() {}

    public static class Builder {
        /**
         * The instance being filled in; each setter writes one field on it and returns this, so
         * calls chain in any order and a repeated call overwrites the earlier value.
         */
        private MTGSystemParameters parameters;

        public Builder() {
            parameters = new MTGSystemParameters();
        }

        public Builder resources(ResourceManager resourceManager) {
            parameters.resourceManager = resourceManager;
            return this;
        }

        public Builder config(String config) {
            parameters.config = config;
            return this;
        }

        public Builder gameAdapter(IGameAdapter gameAdapter) {
            parameters.gameAdapter = gameAdapter;
            return this;
        }

        public Builder anticheat(ITimeAntiCheat antiCheat) {
            parameters.antiCheat = antiCheat;
            return this;
        }

        public Builder clansProvider(ClansProvider clansProvider) {
            parameters.clansProvider = clansProvider;
            return this;
        }

        public Builder serverUrl(String serverUrl) {
            parameters.serverUrl = serverUrl;
            return this;
        }

        public Builder analytics(IAnalyticsAdapter analyticsAdapter) {
            parameters.analyticsAdapter = analyticsAdapter;
            return this;
        }

        public Builder scaleHelper(IScaleHelper scaleHelper) {
            parameters.scaleHelper = scaleHelper;
            return this;
        }

        /**
         * Returns the filled instance and swaps in a fresh empty one, so later setter calls on the
         * same builder start a new object instead of changing the one already returned.
         */
        public MTGSystemParameters build() {
            MTGSystemParameters result = parameters;
            parameters = new MTGSystemParameters();
            return result;
        }

    }

}
