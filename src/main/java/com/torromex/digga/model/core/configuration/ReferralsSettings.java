/*
 * Referral feature settings loaded by Jackson: an enabled flag, a crystal reward, an alert
 * interval, store identifiers, and several hosts and URLs. Most getters return the stored field as
 * it is. getServerUrl is the one getter that chooses between the iOS and Android values based on
 * the running libGDX application type, so it needs Gdx.app to be set.
 */
package com.torromex.digga.model.core.configuration;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.common.number.BBNumber;

public class ReferralsSettings {
    @JsonProperty("enabled")
    private boolean enabled;

    /**
     * Null when the key is absent, since no default is given.
     */
    @JsonProperty("crystals_reward")
    private BBNumber crystalsReward;

    @JsonProperty("game_url")
    private String gameUrl;

    @JsonProperty("alert_appear_interval")
    private float alertAppearInterval;

    /**
     * Package names and the app store id are exposed separately for each platform, unlike the
     * server URL, which is chosen by platform.
     */
    @JsonProperty("and_package")
    private String androidPackage;

    @JsonProperty("ios_package")
    private String iosPackage;

    @JsonProperty("appstore_id")
    private String appstoreId;

    @JsonProperty("link_domain")
    private String linkDomain;

    @JsonProperty("server_url_and")
    private String serverUrlAnd;

    @JsonProperty("server_url_ios")
    private String serverUrlIos;

    /**
     * Both hosts are returned exactly as read, with no parsing or checking here.
     */
    @JsonProperty("ref_host")
    private String refHost;

    @JsonProperty("sqba_host")
    private String sqbaHost;

    public boolean isEnabled() {
        return enabled;
    }

    public BBNumber getCrystalsReward() {
        return crystalsReward;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public float getAlertAppearInterval() {
        return alertAppearInterval;
    }

    public String getAndroidPackage() {
        return androidPackage;
    }

    public String getIosPackage() {
        return iosPackage;
    }

    public String getAppstoreId() {
        return appstoreId;
    }

    public String getLinkDomain() {
        return linkDomain;
    }

    /**
     * iOS gets server_url_ios. Android, desktop and every other type get server_url_and.
     */
    public String getServerUrl() {
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            return serverUrlIos;
        } else {
            return serverUrlAnd;
        }
    }

    public String getRefHost() {
        return refHost;
    }

    public String getSqbaHost() {
        return sqbaHost;
    }
}
