// Stand-in for a missing part of the Dallero ad SDK (kept partly as source; no ad network is reached): only the members this project calls.
package com.dallero.sdk.util.db;

/** The record of an ad the user acted on. */
public class AdRecord {
    private int adId;
    private String token;
    private int systemId;
    private int adPlacementId;
    private int status;
    private String templateUrl;
    private String sentId;
    private int viewCount;
    private int clickCount;
    private int installCount;
    private int useDate;
    private String modificationTime;

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    public void setAdPlacementId(int adPlacementId) {
        this.adPlacementId = adPlacementId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public void setSentId(String sentId) {
        this.sentId = sentId;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public void setInstallCount(int installCount) {
        this.installCount = installCount;
    }

    public void setUseDate(int useDate) {
        this.useDate = useDate;
    }

    public void setModificationTime(String modificationTime) {
        this.modificationTime = modificationTime;
    }
}
