/*
 * Carries the settings the clan system is started with: resource manager, game adapter, safe area,
 * feature providers, server address and key, config string and app version. Only the nested
 * Builder can create instances. It writes straight into a pending instance's private fields, and
 * the outer class exposes getters only. Every field except safeArea stays null until its builder
 * method is called.
 */
package com.torromex.clanplatform.ui;

import com.torromex.base.ResourceManager;
import com.torromex.clanplatform.ui.game.IGameAdapter;
import com.torromex.clanplatform.ui.providers.AchievementsProvider;
import com.torromex.clanplatform.ui.providers.LeagueProvider;
import com.torromex.clanplatform.ui.providers.TowerProvider;
import com.torromex.clanplatform.ui.providers.VKProvider;
import com.torromex.common.SafeArea;

public class ClanSystemParameters {

    private ResourceManager resourceManager;
    private IGameAdapter gameAdapter;
    /**
     * Safe area is a place, where individual content is displayed.
     */
    private SafeArea safeArea = SafeArea.NONE;

    private LeagueProvider leagueProvider;
    private AchievementsProvider achievementsProvider;
    private VKProvider vkProvider;

    private TowerProvider towerProvider;

    /**
     * Server address and API key are stored as given; no check is made, so null or blank values
     * pass through.
     */
    private String clanServerUrl;
    private String clanServerApiKey;

    /**
     * Opaque config string; this class neither parses nor checks it.
     */
    private String config;
    private String appVersion;

    /**
     * Each setter fills one field of the pending instance and returns the same builder for
     * chaining. Calling a setter twice keeps only the later value.
     */
    public static class Builder {
        private ClanSystemParameters params = new ClanSystemParameters();

        public ClanSystemParameters.Builder resources(ResourceManager resourceManager) {
            params.resourceManager = resourceManager;
            return this;
        }

        public ClanSystemParameters.Builder gameAdapter(IGameAdapter gameAdapter) {
            params.gameAdapter = gameAdapter;
            return this;
        }

        /**
         * Passing null here replaces the NONE default with null.
         */
        public ClanSystemParameters.Builder safeArea(SafeArea safeArea) {
            params.safeArea = safeArea;
            return this;
        }

        public ClanSystemParameters.Builder leagueProvider(LeagueProvider leagueProvider) {
            params.leagueProvider = leagueProvider;
            return this;
        }

        public ClanSystemParameters.Builder achievementsProvider(AchievementsProvider achievementsProvider) {
            params.achievementsProvider = achievementsProvider;
            return this;
        }

        public ClanSystemParameters.Builder vkProvider(VKProvider vkProvider) {
            params.vkProvider = vkProvider;
            return this;
        }

        public ClanSystemParameters.Builder clanServerUrl(String clanServerUrl) {
            params.clanServerUrl = clanServerUrl;
            return this;
        }

        public Builder clanServerApiKey(String apiKey) {
            params.clanServerApiKey = apiKey;
            return this;
        }

        public Builder config(String config) {
            params.config = config;
            return this;
        }

        public Builder appVersion(String appVersion) {
            params.appVersion = appVersion;
            return this;
        }

        public Builder towerProvider(TowerProvider towerProvider) {
            params.towerProvider = towerProvider;
            return this;
        }

        /**
         * Hands out the pending instance and starts a fresh one, so setter calls after build
         * cannot alter an object already returned. Example: build(), then vkProvider(p), then
         * build() gives a second object holding only p, with safeArea back at NONE and all else
         * null.
         */
        public ClanSystemParameters build() {
            ClanSystemParameters params = this.params;
            this.params = new ClanSystemParameters();
            return params;
        }
    }

    /**
     * Private so that instances come only from Builder.
     */
    private ClanSystemParameters() {
    }


    /**
     * Each getter returns whatever the builder stored, or null for a field that was never set.
     */
    public IGameAdapter getGameAdapter() {
        return gameAdapter;
    }

    public SafeArea getSafeArea() {
        return safeArea;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public LeagueProvider getLeagueProvider() {
        return leagueProvider;
    }

    public AchievementsProvider getAchievementsProvider() {
        return achievementsProvider;
    }

    public VKProvider getVkProvider() {
        return vkProvider;
    }

    public TowerProvider getTowerProvider() {
        return towerProvider;
    }

    public String getClanServerUrl() {
        return clanServerUrl;
    }

    public String getClanServerApiKey() {
        return clanServerApiKey;
    }

    public String getConfig() {
        return config;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
