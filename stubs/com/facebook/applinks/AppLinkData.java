// Stand-in for the Facebook SDK (no registry serves it): only the members this project calls.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

/** No deferred app link exists without the Facebook service: the handler gets null. */
public class AppLinkData {
    private Uri targetUri;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        completionHandler.onDeferredAppLinkDataFetched(null);
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
