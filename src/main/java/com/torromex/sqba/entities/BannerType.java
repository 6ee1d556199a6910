package com.torromex.sqba.entities;

/**
 * What a promo banner opens when tapped: another application or a web page.
 */
public enum BannerType {
    app,
    url
}
