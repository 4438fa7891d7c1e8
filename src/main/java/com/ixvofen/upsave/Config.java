package com.ixvofen.upsave;

import java.util.concurrent.TimeUnit;

/**
 * App-wide settings.
 */
public class Config {

    /**
     * Turns on the debug logging and the debug-only billing paths.
     */
    public static final boolean DEBUG = false;

    /**
     * Base address of the API; the system property "upsave.api" points the app at another server.
     */
    public static String API_URL = System.getProperty("upsave.api", "https://app.example/api");

    /**
     * Base address of the icon images; the system property "upsave.icons" points the app at another server.
     */
    public static String ICONS_BASE_URL = System.getProperty("upsave.icons", "https://icons-cdn.example/");

    /**
     * A cached list is fetched again once one of these units has passed.
     */
    public static final TimeUnit CACHE_GENERAL_RATE_LIMIT_UNITS = TimeUnit.MINUTES;

    /**
     * The avatars a user can pick; User.avatarId is an index into this array.
     */
    public static final int[] AVATAR_IMG_RES = {R.drawable.ic_10_female, R.drawable.ic_1_male,
            R.drawable.ic_2_female, R.drawable.ic_3_male};
}
