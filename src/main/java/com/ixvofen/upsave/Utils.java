/*
 * Small shared helpers: unit conversion, calendar differences, palette colours, avatars, keyboard
 * handling and error toasts. The date differences all count from midnight in the default time
 * zone, and the weekly, fortnightly and yearly counts are derived from daysBetween and
 * monthsBetween.
 */
package com.ixvofen.upsave;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ixvofen.upsave.listeners.OnDoneListener;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Small helpers shared by the screens and entities.
 */
public class Utils {

    /**
     * The colour palette; category, user and icon colours are indexes into it.
     */
    private static final List<Integer> COLORS = Arrays.asList(0xFF2E7D32, 0xFF1565C0, 0xFFC62828,
            0xFFF9A825, 0xFF6A1B9A, 0xFF00838F, 0xFFEF6C00, 0xFFAD1457, 0xFF4E342E, 0xFF546E7A);

    public static float DPtoPX(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private static Calendar startOfDay(Date date) {
        // Times are cleared in the default time zone, so differences count calendar days, not
        // 24-hour spans.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Calendar days from one date to the other, negative when to is before from.
     */
    public static int daysBetween(Date from, Date to) {
        // Example: 1 March 22:00 to 3 March 01:00 counts as 2 days.
        long millis = startOfDay(to).getTimeInMillis() - startOfDay(from).getTimeInMillis();
        // Rounded, so a daylight-saving change inside the span does not lose a day.
        return (int) Math.round(millis / 86400000.0);
    }

    public static int weeksBetween(Date from, Date to) {
        // Integer division truncates toward zero: 13 days give 1 week, and -13 give -1.
        return daysBetween(from, to) / 7;
    }

    public static int fortnightsBetween(Date from, Date to) {
        return daysBetween(from, to) / 14;
    }

    /**
     * Whole calendar months from one date to the other, negative when to is before from.
     */
    public static int monthsBetween(Date from, Date to) {
        Calendar a = startOfDay(from);
        Calendar b = startOfDay(to);
        // The month difference is first taken from year and month alone, then reduced by one if
        // the day of month has not been reached. 31 Jan to 28 Feb gives 1, then 0. 20 Mar to 25
        // Jan gives -2, then -1.
        int months = (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
        if (months > 0 && b.get(Calendar.DAY_OF_MONTH) < a.get(Calendar.DAY_OF_MONTH)) {
            months--;
        } else if (months < 0 && b.get(Calendar.DAY_OF_MONTH) > a.get(Calendar.DAY_OF_MONTH)) {
            months++;
        }
        return months;
    }

    public static int yearsBetween(Date from, Date to) {
        // Example: 23 months give 1 year, because of truncating division.
        return monthsBetween(from, to) / 12;
    }

    public static List<Integer> getAllColors(Context context) {
        return COLORS;
    }

    public static int[] toIntArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * Indexes past the end of the palette wrap around, so list positions can be passed.
     */
    public static Integer getColorAtIndex(Context context, int index) {
        // Example: with ten colours, index 12 gives the colour at 2.
        return COLORS.get(index % COLORS.size());
    }

    public static int getAvatarImgRes(int avatarIndex) {
        // No wrap here: the index must lie within AVATAR_IMG_RES, or the array access throws.
        return Config.AVATAR_IMG_RES[avatarIndex];
    }

    /**
     * False for null and for an activity that is finishing or destroyed.
     */
    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // When nothing has focus, the decor view still supplies the window token that the hide
            // call needs.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reports true when the soft keyboard opens and false when it closes, judged by how much of
     * the window the keyboard covers.
     */
    public static void setKeyboardVisibilityListener(Activity activity, final OnDoneListener<Boolean> listener) {
        final View root = activity.findViewById(android.R.id.content);
        // The window must lose more than 100dp of height before the keyboard is taken as shown.
        final float minKeyboardHeight = DPtoPX(100, activity);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private Boolean shown;
            private final Rect visible = new Rect();

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visible);
                boolean isShown = root.getRootView().getHeight() - visible.height() > minKeyboardHeight;
                // The first layout always reports. After that, only a change in state does.
                if (shown == null || shown != isShown) {
                    shown = isShown;
                    listener.onSuccess(isShown);
                }
            }
        });
    }

    /**
     * The point at the given angle on a circle, in canvas terms: degrees clockwise from 3 o'clock.
     */
    public static PointF pointFromAngle(PointF center, float radius, float angleDegrees) {
        double angle = Math.toRadians(angleDegrees);
        // The canvas y axis points down, so positive angles turn clockwise. 90 degrees gives the
        // point directly below the centre.
        return new PointF((float) (center.x + radius * Math.cos(angle)), (float) (center.y + radius * Math.sin(angle)));
    }

    /**
     * Shows the server's message for a failed request; the services have already kept
     * BaseService from showing it.
     */
    public static void reportAPIFailure(Context context, String message) {
        // A null message shows nothing.
        if (message != null)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
