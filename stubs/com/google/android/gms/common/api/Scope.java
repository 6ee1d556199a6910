// Stand-in for Google Play services (base) (no registry serves it): only the members this project calls.
package com.google.android.gms.common.api;

/** An OAuth scope asked at sign-in. */
public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
