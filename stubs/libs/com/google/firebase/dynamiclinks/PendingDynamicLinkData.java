// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), whose service is
// shut down and which needs Google Play services: links are built and read locally.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** What an opening intent carried: its deep link. */
public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
