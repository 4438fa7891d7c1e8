/*
 * Holds the fixed premium feature table: an int code for each feature and parallel arrays of tags,
 * title strings, subtitle strings and icons, indexed by those codes.
 */
package com.ixvofen.upsave.ui.premium;

import com.ixvofen.upsave.R;

public class PremiumDetails {

    public static final int PREMIUM_FEATURE_UNLIMITED_GOALS = 0;
    public static final int PREMIUM_FEATURE_NO_ADS = 1;
    public static final int PREMIUM_FEATURE_PREMIUM_ICONS = 2;
    public static final int PREMIUM_FEATURE_SUBGOALS = 3;
    public static final int PREMIUM_MORE_MENU_BUTTON = 5;
    public static final String[] PREMIUM_TAGS = new String[]{
            "unlimited_goals",
            "no_ads",
            "premium_icons",
            "subgoals",
            "more_menu"};
    /**
     * Titles, subtitles and icons are read with the same page index, and the pager takes its page
     * count from PREMIUM_TITLES. All three must keep the same length and order.
     */
    public static final int[] PREMIUM_TITLES = new int[]{
            R.string.premium_unlimited_goals,
            R.string.premium_no_ads,
            R.string.premium_premium_icons,
            R.string.premium_subgoals};

    public static final int[] PREMIUM_SUBTITLES = new int[]{
            R.string.premium_unlimited_goals_desc,
            R.string.premium_no_ads_desc,
            R.string.premium_premium_icons_desc,
            R.string.premium_subgoals_desc};

    public static final int[] PREMIUM_ICONS = new int[]{
            R.drawable.ic_premium3,
            R.drawable.ic_premium1,
            R.drawable.ic_premium6,
            R.drawable.ic_premium5};

}
