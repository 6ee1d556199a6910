// Stand-in for Firebase Dynamic Links (no registry serves it): only the members this project calls.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {
    public static class Builder {
        private Uri link;
        private String domainUriPrefix;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        /**
         * Android parameters are dropped here, as are iOS ones, while Firebase adds both to the
         * link it builds.
         */
        public Builder setAndroidParameters(AndroidParameters parameters) {
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            return this;
        }

        /** The link on the domain prefix, carrying the long link as its "link" parameter. */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            // The suffix is ignored and no Firebase request is made, while the real builder asks
            // the service for a short path.
            if (link == null || domainUriPrefix == null) {
                return Tasks.forException(new IllegalArgumentException("Link and domain are needed"));
            }
            Uri shortLink = Uri.parse(domainUriPrefix).buildUpon().appendQueryParameter("link", link.toString()).build();
            return Tasks.forResult(new ShortDynamicLink(shortLink));
        }
    }

    public static class AndroidParameters {
        public static class Builder {
            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }

    public static class IosParameters {
        private final String bundleId;
        private String appStoreId;
        private String customScheme;

        IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        public static class Builder {
            private final IosParameters parameters;

            public Builder(String bundleId) {
                parameters = new IosParameters(bundleId);
            }

            public Builder setAppStoreId(String appStoreId) {
                parameters.appStoreId = appStoreId;
                return this;
            }

            public Builder setCustomScheme(String customScheme) {
                parameters.customScheme = customScheme;
                return this;
            }

            public IosParameters build() {
                return parameters;
            }
        }
    }
}
