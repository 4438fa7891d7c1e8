// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), whose service is
// shut down and which needs Google Play services: links are built and read locally.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    /**
     * This instance needs no Firebase setup, whereas the library's getInstance needs the default
     * FirebaseApp to be initialized.
     */
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /**
     * The deep link the intent's URL carries: the link parameter of a long link, else the URL
     * itself. An intent without a URL gives null data.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent.getData();
        if (data == null) return Tasks.forResult(null);
        String link = data.getQueryParameter(DynamicLink.LINK);
        return Tasks.forResult(new PendingDynamicLinkData(link != null ? Uri.parse(link) : data));
    }
}
