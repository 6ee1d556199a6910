// Stand-in for Firebase Dynamic Links (no registry serves it): only the members this project calls.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** A built short link. */
public class ShortDynamicLink {
    public static class Suffix {
        public static final int SHORT = 2;
    }

    private final Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }
}
