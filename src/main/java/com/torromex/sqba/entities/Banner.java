package com.torromex.sqba.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One picture of a promo banner (portrait or landscape); img is the file name inside the
 * banner's unpacked folder.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Banner {
    @JsonProperty("img")
    String img;

    public Banner() {
    }

    public Banner(Banner banner) {
        img = banner.img;
    }
}
