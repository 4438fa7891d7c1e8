/*
 * Fetches statistics for a resolution and date range from StatsService, caching the raw JSON
 * through SimpleCache and decoding it into a Stats object for the caller's listener. Both dates
 * are formatted once, and the same strings form the cache key and the service arguments. One
 * shared instance holds the Application, service and executors.
 */
package com.ixvofen.upsave.repositories;

import android.app.Application;

import com.ixvofen.upsave.entities.stats.Stats;
import com.ixvofen.upsave.helpers.AppExecutors;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.network.Resource;
import com.ixvofen.upsave.network.SimpleCache;
import com.ixvofen.upsave.services.StatsService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsRepository {
    /**
     * Process-wide instance; null until getInstance first runs.
     */
    static StatsRepository statsRepository;

    Application application;
    StatsService statsService;

    /**
     * Only the first call constructs the instance; later Application arguments are ignored.
     */
    public static StatsRepository getInstance(Application application) {
        if (statsRepository == null) {
            statsRepository = new StatsRepository(application);
        }
        return statsRepository;
    }

    AppExecutors mAppExecutors = new AppExecutors();

    public StatsRepository(Application application) {
        this.application = application;
        statsService = new StatsService(application);
    }


    public void getStats(int resolution, Date startDate, Date endDate, boolean refresh, OnDoneListener<Resource<Stats>> onDoneListener) {
        // A fresh formatter on each call. Dates are cut to day precision, so two times on the same
        // day produce the same key and request; null dates cannot be formatted.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        final String startDateStr = simpleDateFormat.format(startDate);
        final String endDateStr = simpleDateFormat.format(endDate);
        // Key is "stats_<resolution>_<start>_<end>". The same captured strings reach createCall,
        // so the cached entry always matches the request it came from.
        new SimpleCache("stats_" + resolution + "_" + startDateStr + "_" + endDateStr, refresh, application, mAppExecutors, new OnDoneListener<Resource<String>>() {
            @Override
            public void onSuccess(Resource<String> result) {
                // Status passes through; data is null when the body is null or unparsable.
                onDoneListener.onSuccess(new Resource<Stats>(result.status, decodeStats(result.data), null));
            }
        }) {
            @Override
            protected void createCall(String key, OnEventListener onEventListener) {
                statsService.getStatsJson(resolution, startDateStr, endDateStr, onEventListener);
            }
        };


    }

    /**
     * Null input or a JSONException gives null; otherwise a Stats filled by fromJSON.
     */
    public Stats decodeStats(String result) {
        if (result == null) {
            return null;
        }
        JSONObject jsonObject;
        Stats stats = null;
        try {
            jsonObject = new JSONObject(result);
            stats = new Stats();
            stats.fromJSON(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return stats;
    }


}
