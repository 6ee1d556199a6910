// Stand-in for Firebase Dynamic Links (no registry serves it): only the members this project calls.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** The deep link an app was opened with. */
public class PendingDynamicLinkData {
    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
