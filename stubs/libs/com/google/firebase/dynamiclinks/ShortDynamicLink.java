// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), whose service is
// shut down and which needs Google Play services: links are built and read locally.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class ShortDynamicLink {
    private final Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }
}
