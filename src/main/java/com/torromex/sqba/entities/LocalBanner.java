/*
 * Describes one banner that Jackson reads or writes, ignoring unknown JSON keys: optional portrait
 * and landscape images under a shared directory, plus id, version, source URL, link, type and a
 * used marker. Image paths are built on demand from the directory and each image's file name, so
 * the directory, taken from path_dir or setParhDir, must be present before the path getters give a
 * usable path. The copy constructor lets a caller keep a separate snapshot.
 */
package com.torromex.sqba.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalBanner {

    @JsonProperty("portrait")
    private Banner portrait;

    @JsonProperty("landscape")
    private Banner landscape;

    @JsonProperty("path_dir")
    private String pathDir;

    @JsonProperty("banner_d")
    private String id;

    @JsonProperty("version")
    private String version;

    @JsonProperty("banner_url")
    private String bannerUrl;

    @JsonProperty("link")
    private String link;
    @JsonProperty("banner_type")
    private BannerType type;
    @JsonProperty("used")
    private boolean used;

    public LocalBanner() {
    }

    /**
     * Null images stay null, and present ones are rebuilt through Banner's copy constructor
     * instead of sharing the reference; the remaining fields are assigned directly.
     */
    public LocalBanner(LocalBanner banner) {
        if (banner.portrait != null)
            this.portrait = new Banner(banner.portrait);

        if (banner.landscape != null)
            this.landscape = new Banner(banner.landscape);

        pathDir = banner.pathDir;
        id = banner.id;

        version = banner.version;
        bannerUrl = banner.bannerUrl;
        link = banner.link;
        type = banner.type;
        used = banner.used;
    }

    public void setParhDir(String s) {
        pathDir = s;
    }

    public String getPathDir() {
        return pathDir;
    }

    /**
     * Returns null when there is no landscape image; otherwise it joins directory and image name,
     * e.g. path_dir /data/b1 and img land.png give /data/b1/land.png where the separator is a
     * slash.
     */
    public String getLandscapePath() {
        return landscape == null ? null : pathDir + File.separator + landscape.img;
    }

    public String getPortraitPath() {
        return portrait == null ? null : pathDir + File.separator + portrait.img;
    }

    public Banner getPortrait() {
        return portrait;
    }

    public Banner getLandscape() {
        return landscape;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setType(BannerType type) {
        this.type = type;
    }

    public BannerType getType() {
        return type;
    }

    /**
     * The flag can only be raised here, since nothing in this class clears it, and copies keep it.
     */
    public void setUsedFlag() {
        used = true;
    }

    public boolean isUsed() {
        return used;
    }
}
