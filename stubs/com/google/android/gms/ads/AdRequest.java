// Stand-in for Google Play services (ads) (no registry serves it): only the members this project calls.
package com.google.android.gms.ads;

/** The request of an ad load. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
