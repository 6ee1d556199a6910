// Stand-in for Google Play services (sign-in) (no registry serves it): only the members this project calls.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    /** Reads a sign-in result: without Play services none holds an account. */
    public static class GoogleSignInApi {
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            return new GoogleSignInResult(null, new Status(17, "Sign-in is not available"));
        }
    }
}
