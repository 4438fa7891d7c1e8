/*
 * Fetches the full icon list from IconService, caches its JSON under the key "icons" through
 * SimpleCache, and decodes it into Icon objects. getIconsSearch builds on getIcons: it reads
 * without asking for a refresh, then filters the decoded list by a case-insensitive substring of
 * each icon's name. One shared instance holds the Application, service and executors for every
 * request.
 */
package com.ixvofen.upsave.repositories;

import android.app.Application;
import android.content.Context;

import com.ixvofen.upsave.entities.Icon;
import com.ixvofen.upsave.helpers.AppExecutors;
import com.ixvofen.upsave.helpers.RateLimiter;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.network.Resource;
import com.ixvofen.upsave.network.SimpleCache;
import com.ixvofen.upsave.services.IconService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IconRepository {
    /**
     * Process-wide instance; null until getInstance first runs.
     */
    static IconRepository iconRepo;

    Application application;
    IconService iconService;

    /**
     * Only the first call constructs the instance; later Application arguments are ignored.
     */
    public static IconRepository getInstance(Application application) {
        if (iconRepo == null) {
            iconRepo = new IconRepository(application);
        }
        return iconRepo;
    }

    AppExecutors mAppExecutors = new AppExecutors();

    public IconRepository(Application application) {
        this.application = application;
        iconService = new IconService(application);
    }

    /**
     * Return the list of Icons which match the search
     */
    public void getIconsSearch(String keyword, OnDoneListener<List<Icon>> onDoneListener) {
        // The keyword is lower-cased once so the match below is case-insensitive; it must not be
        // null.
        final String search = keyword.toLowerCase();
        // Passes refresh as false, so a search never forces a reload.
        getIcons(false, new OnDoneListener<Resource<List<Icon>>>() {
            @Override
            public void onSuccess(Resource<List<Icon>> result) {
                // The Resource status is dropped: the listener gets a bare list, or null when no
                // icons could be decoded.
                if (result.data == null) {
                    onDoneListener.onSuccess(null);
                    return;
                }
                // An empty keyword hands back the decoded list itself, not a filtered copy.
                if (search.length() == 0) {
                    onDoneListener.onSuccess(result.data);
                    return;
                }
                List<Icon> match = new ArrayList<>();
                for (int i = 0; i < result.data.size(); i++) {
                    // Substring match, e.g. "car" matches an icon named "Credit Card" because
                    // "credit card" contains it; matches keep the list's order.
                    if (result.data.get(i).name.toLowerCase().contains(search)) {
                        match.add(result.data.get(i));
                    }
                }
                onDoneListener.onSuccess(match);
            }
        });
    }

    /**
     * Return the list of Icons
     */
    public void getIcons(boolean refresh, OnDoneListener<Resource<List<Icon>>> onDoneListener) {
        // The single key "icons" backs both plain listing and search.
        new SimpleCache("icons", refresh, application, mAppExecutors, new OnDoneListener<Resource<String>>() {
            @Override
            public void onSuccess(Resource<String> result) {
                onDoneListener.onSuccess(new Resource<List<Icon>>(result.status, decodeIcons(result.data), null));
            }
        }) {
            @Override
            protected void createCall(String key, OnEventListener onEventListener) {
                iconService.getAllJSON(onEventListener);
            }
        };
    }

    /**
     * Elements must be JSON objects; any JSONException returns null instead of a partial list, and
     * an empty array gives an empty list.
     */
    public List<Icon> decodeIcons(String result) {
        if (result == null) {
            return null;
        }
        JSONArray jsonArray;
        List<Icon> iconList = null;
        try {
            jsonArray = new JSONArray(result);
            iconList = new ArrayList<Icon>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Icon icon = new Icon();
                icon.fromJSON((JSONObject) jsonArray.get(i));
                iconList.add(icon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return iconList;
    }

    /**
     * Clears only the exact key "icons"; search results come from that same entry.
     */
    public static void invalidateIcons(Context context) {
        RateLimiter.invalidate(context, "icons");
    }

}
