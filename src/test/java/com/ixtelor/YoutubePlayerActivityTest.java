package com.ixtelor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class YoutubePlayerActivityTest {

    private ActivityController<YoutubePlayerActivity> start(String url, int duration) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubePlayerActivity.class)
                .putExtra(YoutubePlayerActivity.EXTRA_URL, url)
                .putExtra(YoutubePlayerActivity.EXTRA_DURATION, duration);
        return Robolectric.buildActivity(YoutubePlayerActivity.class, intent).setup();
    }

    private ShadowWebView webView(YoutubePlayerActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.yt_webview));
    }

    @Test
    public void loadsTheEmbedPlayerAndFinishesWhenTheVideoEnds() throws Exception {
        YoutubePlayerActivity activity = start("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=5", 0).get();
        ShadowWebView web = webView(activity);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("videoId:'dQw4w9WgXcQ'"));
        assertTrue(((WebView) activity.findViewById(R.id.yt_webview)).getSettings().getJavaScriptEnabled());
        assertTrue(webView(start("https://youtu.be/abcDEF12345", 0).get())
                .getLastLoadDataWithBaseURL().data.contains("videoId:'abcDEF12345'"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertFalse(activity.isFinishing());
        ((YoutubePlayerActivity) web.getJavascriptInterface("Android")).onVideoEnded();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishesAfterTheItemsDuration() {
        YoutubePlayerActivity activity = start("https://www.youtube.com/embed/abcDEF12345", 20).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }
}
