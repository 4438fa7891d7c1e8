/*
 * Holds an icon's premium flag, relative image path and name, all decoded from JSON. Full URLs are
 * built by prefixing Config.ICONS_BASE_URL.
 */
package com.ixvofen.upsave.entities;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixvofen.upsave.Config;
import com.ixvofen.upsave.network.Decoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Icon {
    public boolean isPremium;
    public String imgUrl;
    public String name;

    public String getUrl() {
        // String concatenation turns a null imgUrl into the base URL followed by "null".
        return Config.ICONS_BASE_URL + this.imgUrl;
    }

    public static String getFullUrl(String url) {
        return Config.ICONS_BASE_URL + url;
    }

    public void fromJSON(JSONObject item) {
        try {
            this.isPremium = Decoder.getBoolean(item,"is_premium");
            this.imgUrl=Decoder.getString(item,"url");
            this.name=Decoder.getString(item,"name");
        } catch (JSONException e) {
            e.printStackTrace();
            // Decode errors are also recorded to Crashlytics, unlike the other entities here that
            // only print them.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
