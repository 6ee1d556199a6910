// Stand-in for the AppLovin SDK (no registry serves it): only the members this project calls.
package com.applovin.sdk;

import android.app.Activity;

/** The consent flow: without the service there is no form to show, which reports an error. */
public class AppLovinCmpService {
    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }

    public void showCmpForExistingUser(Activity activity, OnCompletedListener onCompletedListener) {
        onCompletedListener.onCompleted(new AppLovinCmpError("No consent flow in this build"));
    }
}
