/*
 * Starts the app under Robolectric with the launcher intent at LoginActivity against the local
 * ApiServer. It then keeps building whichever activity the current one started, until one starts
 * nothing. Finally it prints that activity's class name and, depth first, the non-empty text of
 * every shown TextView.
 */
package com.ixvofen.upsave;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.ixvofen.upsave.ui.account.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): starts the app as its launcher does, under Robolectric, against the
 * stand-in server, follows the screens it opens and prints the one that shows with its visible texts.
 * Run by name only: mvn -q test -Dtest=Start
 */
public class Start extends ServerTestCase {

    @Test
    public void start() {
        System.out.println("stand-in server: " + server.baseUrl());
        // The host starts the manifest's providers; Facebook's reaches for no server here.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        // The provider is set up by class under this authority, as the host would do from the
        // manifest.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.ixvofen.upsave.FacebookInitProvider");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Only the most recently built activity is asked what it started, and each started
        // activity replaces the one before.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
        System.out.println("screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Only explicit intents can be followed: the class is taken from the intent's
            // component.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so the whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons and text fields are TextView subclasses, so their labels and contents are
        // printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
