// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), whose service is
// shut down and which needs Google Play services: links are built and read locally.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {
    static final String LINK = "link";

    /** The app that opens the link on Android, and its lowest version that can. */
    public static class AndroidParameters {
        final String packageName;
        final int minimumVersion;

        AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static class Builder {
            final String packageName;
            int minimumVersion;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }

    public static class Builder {
        Uri link;
        String domainUriPrefix;
        AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        /**
         * With no shortening service, the short link is the long link: the domain prefix with the
         * deep link and the Android parameters as query parameters.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri.Builder uri = Uri.parse(domainUriPrefix).buildUpon()
                    .appendQueryParameter(LINK, link.toString());
            if (androidParameters != null) {
                uri.appendQueryParameter("apn", androidParameters.packageName)
                        .appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
            }
            // The returned task is already complete with a result, whereas the library's task
            // finishes only after a network call to the link service and can fail.
            return Tasks.forResult(new ShortDynamicLink(uri.build()));
        }
    }
}
