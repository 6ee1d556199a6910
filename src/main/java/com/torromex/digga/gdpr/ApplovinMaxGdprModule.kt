/*
 * Checks whether the AppLovin SDK places the user in the GDPR region and, only there, shows its
 * consent flow again through the consent service, passing the outcome to the handler.
 */
package com.torromex.digga.gdpr

import android.app.Activity
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.torromex.digga.model.gdpr.GdprModule
import timber.log.Timber

class ApplovinMaxGdprModule : GdprModule {
    val activity: Activity

    constructor(activity: Activity) {
        this.activity = activity
    }

    override fun checkGdpr(completionHandler: ((Boolean) -> Unit)) {
        var sdk = AppLovinSdk.getInstance(activity)
        if (sdk.configuration.consentFlowUserGeography != AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR) {
            // Need to show only in GDPR regions.
            completionHandler(false)
            return
        }

        sdk.cmpService.showCmpForExistingUser(activity) { error ->
            if (error != null) {
                Timber.d(error.cmpMessage)
            }

            // The handler gets true only when the flow ended without an error, so GdprManager
            // records a new timestamp only then.
            completionHandler(error == null)
        }
    }
}
