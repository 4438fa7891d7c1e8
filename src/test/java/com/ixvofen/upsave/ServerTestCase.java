/*
 * Base class for Robolectric tests that talk to a local ApiServer. Before each test it starts a
 * server, points the app's URLs at it and resets static caches; after each test it stops the
 * server. await drives the main looper until a condition holds, and Outcome and Loaded turn
 * listener callbacks into values a test can wait for. register, money and row help tests log in,
 * predict formatted amounts and reach list rows.
 */
package com.ixvofen.upsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.upsave.entities.User;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.network.Resource;
import com.ixvofen.upsave.network.Status;
import com.ixvofen.upsave.pref.Pref;
import com.ixvofen.upsave.services.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Starts the stand-in server on 127.0.0.1 for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected ApiServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port, and baseUrl then gives the address in use.
        server = ApiServer.start(0);
        // These are static fields, so they must be set before app code builds any request in the
        // test.
        Config.API_URL = server.baseUrl();
        Config.ICONS_BASE_URL = server.iconBaseUrl();
        context = RuntimeEnvironment.getApplication();
        // the app keeps the preferences of the first application it saw; each test has its own
        Pref.preferences = null;
        // and so does the factory that hands the view models their application
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    @After
    public void stopServer() {
        // One server per test: each test starts its own in startServer.
        server.stop();
    }

    /** Runs the main looper until the condition holds; the network answers on other threads. */
    public static void await(BooleanSupplier condition) {
        // Allows 15 seconds in total. Each pass runs the tasks queued on the main looper, which is
        // where callbacks posted from network threads run. It then checks the condition and sleeps
        // 5 ms so other threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Waits for a listener's outcome: the success value, or "failure: message". */
    public static class Outcome<T> implements OnEventListener<T> {
        public final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onSuccess(T object) {
            // A null success is stored as "success", because an unset AtomicReference (null) means
            // no answer yet.
            result.set(object == null ? "success" : object);
        }

        @Override
        public void onFailure(String message) {
            // The prefix keeps a failure apart from a success value in the same field.
            result.set("failure: " + message);
        }

        public Object get() {
            await(() -> result.get() != null);
            return result.get();
        }
    }

    /** Waits for a repository's last state (after its loading states) and gives its data. */
    public static class Loaded<T> implements OnDoneListener<Resource<T>> {
        public final AtomicReference<Resource<T>> result = new AtomicReference<>();

        @Override
        public void onSuccess(Resource<T> resource) {
            // Loading states are skipped. Every later non-loading state overwrites the one before,
            // and get returns as soon as any state is set.
            if (resource.status != Status.LOADING)
                result.set(resource);
        }

        public T get() {
            await(() -> result.get() != null);
            // A failure reports the resource's message, and the test fails if the final state is
            // not SUCCESS.
            assertEquals(result.get().message, Status.SUCCESS, result.get().status);
            return result.get().data;
        }
    }

    /** Registers a new user through the app and leaves it logged in. */
    protected User register(String email) {
        User user = new User();
        user.email = email;
        // Every registered test user gets the same password.
        user.password = "password1";
        Outcome<Object> outcome = new Outcome<>();
        new UserService(context).registerAccount(user, outcome);
        // The second outcome.get() returns at once with the stored value, which doubles as the
        // failure text.
        assertTrue(String.valueOf(outcome.get()), "success".equals(outcome.get()));
        // Returns the user the app cached while registering, not the object built above.
        return UserService.loadUserCache(context);
    }

    protected String money(double amount) {
        // Uses the app's own formatter and preferred currency, so expected text matches what the
        // screens show.
        return Formatter.formatPriceCurrencyShort(amount, UserService.getPreferredCurrency(context));
    }

    /** Lays the list out tall enough to hold every row and returns the row at the position. */
    protected static View row(RecyclerView list, int position) {
        // An exact 480 by 4000 pixel layout makes the RecyclerView bind every row that fits. A row
        // at a position below 4000 pixels is not bound, so null is returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
