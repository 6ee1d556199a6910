package com.torromex.sqba.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One promo banner announced by the version check; its archive is downloaded from url and
 * becomes a LocalBanner.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BannersInfo {
    @JsonProperty("banner_id")
    private String id;

    @JsonProperty("version")
    private String version;

    @JsonProperty("url")
    private String url;

    @JsonProperty("link")
    private String link;

    @JsonProperty("banner_type")
    private BannerType type;

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getLink() {
        return link;
    }

    public BannerType getType() {
        return type;
    }
}
