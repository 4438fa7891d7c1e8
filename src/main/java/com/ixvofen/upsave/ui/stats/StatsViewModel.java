package com.ixvofen.upsave.ui.stats;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.upsave.entities.stats.Stats;
import com.ixvofen.upsave.entities.stats.StatsSection;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.network.Resource;
import com.ixvofen.upsave.network.Status;
import com.ixvofen.upsave.repositories.StatsRepository;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds the date range, chart resolution and section, fetches Stats through StatsRepository and
 * pushes results to the fragment through Callback. init sets a range that ends now and starts one
 * calendar month earlier. Changing the resolution or the range refetches, while changing the
 * section only reselects from the cached stats. callback must be set before init or any setter
 * runs.
 */
public class StatsViewModel extends AndroidViewModel {
    Stats stats;
    StatsRepository statsRepository;
    /**
     * Spinner index from the fragment, passed as is to the repository.
     */
    int resolution = 0;
    Date startDate;
    Date endDate;
    Callback callback;
    /**
     * Index into stats.sections, and also the tab index used by the fragment.
     */
    int section = Stats.SAVINGS;

    public StatsViewModel(Application application) {
        super(application);
        statsRepository = new StatsRepository(application);
    }

    public void init() {
        // set default days range
        endDate = new Date();
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(new Date());
        // Calendar.add clamps the day of the month, so starting on the 31st after a 30-day month
        // gives the 30th.
        startCal.add(Calendar.MONTH, -1);
        startDate = startCal.getTime();
        // The label is updated before the fetch, so the range shows even while data is loading.
        callback.onDateRangeChanged(startDate, endDate);
        //Fetch stats
        refresh();
    }

    public void setChartResolution(int resolution) {
        this.resolution = resolution;
        refresh();
    }

    public void setDateRange(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        //inform the ui
        callback.onDateRangeChanged(startDate, endDate);
        //refresh data with new range
        refresh();
    }

    public void setSection(int section) {
        // Stored even when no data has arrived yet, so the next fetch result is shown for this
        // section.
        this.section = section;
        if (stats == null) {
            return;
        }
        if (stats.sections == null) {
            return;
        }
        // Re-renders from the cached result without any network call.
        callback.onLoaded(stats.sections[section], section);
    }

    public void refresh() {
        statsRepository.getStats(resolution, startDate, endDate, true, new OnDoneListener<Resource<Stats>>() {
            @Override
            public void onSuccess(Resource<Stats> resource) {
                //inform the ui that the data has been fetched, check if its valid
                if (resource.status == Status.ERROR) {
                    // An ERROR result is reported but not returned from, so any data it carries is
                    // still stored and shown.
                    callback.error(resource.message);
                }
                stats = resource.data;
                // A null result clears the cache as well, so a following setSection does nothing
                // until a fetch succeeds.
                if (stats == null) {
                    return;
                }
                callback.onLoaded(stats.sections[section], section);
            }
        });
    }

    public interface Callback {
        void onLoaded(StatsSection stats, int sectionIndex);

        void onDateRangeChanged(Date startDate, Date endDate);

        void noStatsYet();

        void error(String error);
    }
}
