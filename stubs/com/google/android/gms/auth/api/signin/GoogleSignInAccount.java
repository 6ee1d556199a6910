// Stand-in for Google Play services (sign-in) (no registry serves it): only the members this project calls.
package com.google.android.gms.auth.api.signin;

/** A signed-in Google account. */
public class GoogleSignInAccount {
    private final String id;

    public GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The stand-in's accounts carry no expiring token. */
    public boolean isExpired() {
        return false;
    }
}
