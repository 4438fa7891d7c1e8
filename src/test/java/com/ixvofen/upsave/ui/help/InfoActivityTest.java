/*
 * Opens the info screen through InfoActivity.openActivity from a plain caller, as the app does. It
 * checks that the given title and subtitle are shown and that the button opens the page in
 * WebActivity under the same title. With no page URL, the button is hidden and OK closes the
 * screen.
 */
package com.ixvofen.upsave.ui.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixvofen.upsave.R;
import com.ixvofen.upsave.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Rebuilds the info screen from the exact intent that openActivity started, so the test covers
     * how the extras are packed as well as how they are shown.
     */
    InfoActivity open(String url) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        InfoActivity.openActivity(caller, R.string.getting_started, R.string.onboarding_3_desc, url, R.drawable.ic_dialog_info);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
    }

    @Test
    public void showsTitleAndSubtitleAndItsButtonOpensThePage() {
        InfoActivity info = open("https://help.example/budget");
        assertEquals(app.getString(R.string.getting_started), ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertEquals(app.getString(R.string.onboarding_3_desc), ((TextView) info.findViewById(R.id.subtitle)).getText().toString());
        info.findViewById(R.id.readMoreBtn).performClick();
        // The read-more click starts WebActivity; building it from that intent shows that the
        // title and the URL travel with it.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.getting_started), ((Toolbar) page.findViewById(R.id.toolbar)).getTitle());
        assertEquals("https://help.example/budget", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void withoutAPageThereIsNoButton() {
        InfoActivity info = open(null);
        assertEquals(View.GONE, info.findViewById(R.id.readMoreBtn).getVisibility());
        info.findViewById(R.id.okBtn).performClick();
        assertEquals(true, info.isFinishing());
    }
}
