// Stand-in for Google Play services (instant apps) (no registry serves it): only the members this project calls.
package com.google.android.gms.instantapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/** The instant app cookie, kept in the app's preferences. */
public class PackageManagerCompat {
    private static final String PREFS = "instant_app_cookie";
    private final SharedPreferences preferences;

    PackageManagerCompat(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public byte[] getInstantAppCookie() {
        String value = preferences.getString("cookie", null);
        return value == null ? null : Base64.decode(value, Base64.DEFAULT);
    }

    public boolean setInstantAppCookie(byte[] cookie) {
        SharedPreferences.Editor editor = preferences.edit();
        if (cookie == null) {
            editor.remove("cookie");
        } else {
            editor.putString("cookie", Base64.encodeToString(cookie, Base64.DEFAULT));
        }
        return editor.commit();
    }
}
