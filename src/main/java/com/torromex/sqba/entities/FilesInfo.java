package com.torromex.sqba.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The configuration files announced by the version check: their version and the address of the
 * archive that holds them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FilesInfo {
    @JsonProperty("version")
    private int version;

    @JsonProperty("url")
    private String url;

    public FilesInfo() {
    }

    public FilesInfo(FilesInfo info) {
        version = info.version;
        url = info.url;
    }

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
