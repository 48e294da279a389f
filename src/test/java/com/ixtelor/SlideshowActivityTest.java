/*
 * Robolectric tests of the slideshow: play order and timing, handing a video to the player, the
 * live stream with its volume, the empty placeholder, and a reload after a sync that brings a
 * YouTube item. Items are written as files holding PNG bytes and added through PlaylistManager
 * before the activity is set up. The image on screen is identified by the image view's content
 * description.
 */
package com.ixtelor;

import static com.ixtelor.StubServer.content;
import static com.ixtelor.StubServer.prefs;
import static com.ixtelor.StubServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.Player;

import com.ixtelor.databinding.ActivitySlideshowBinding;
import com.ixtelor.media.MediaItem;
import com.ixtelor.media.PlaylistManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SlideshowActivityTest {

    /**
     * Read from the source tree relative to the working directory; a failed read throws when the
     * class loads.
     */
    static final byte[] PNG = readPng();

    private ActivityController<SlideshowActivity> controller;
    private ActivitySlideshowBinding binding;

    private static byte[] readPng() {
        try {
            return Files.readAllBytes(new File("src/main/res/drawable/dot_red.png").toPath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The file always holds PNG bytes, even for a .mp4 name, because the video tests check only
     * the URI given to the player.
     */
    static MediaItem item(String name, String type, int duration, int order) throws Exception {
        MediaItem item = new MediaItem();
        item.name = name;
        item.type = type;
        item.duration = duration;
        item.order = order;
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), PNG);
        item.localPath = file.getAbsolutePath();
        new PlaylistManager(RuntimeEnvironment.getApplication()).addItem(item);
        return item;
    }

    /**
     * setup runs the activity up to resume, so the first item is already showing when this
     * returns.
     */
    private void start() {
        controller = Robolectric.buildActivity(SlideshowActivity.class).setup();
        binding = ActivitySlideshowBinding.bind(
                controller.get().<ViewGroup>findViewById(android.R.id.content).getChildAt(0));
    }

    private Player player() {
        return binding.playerView.getPlayer();
    }

    private CharSequence shownImage() {
        return binding.imageView.getContentDescription();
    }

    @After
    public void finish() {
        if (controller != null) controller.destroy();
    }

    @Test
    public void showsTheImagesInTurnThenHandsTheVideoToThePlayer() throws Exception {
        // Worked timing: a (order 1, 2 s) shows first, b (order 2, duration 0) takes the interval
        // of 4 s, and the video comes third. At 2 s b is showing, at 5 s b is still showing, and
        // at 6 s the video has started.
        prefs().edit().putInt("slideshow_interval", 4).commit();
        MediaItem video = item("c.mp4", "video", 0, 3);
        item("b.png", "image", 0, 2);
        item("a.png", "image", 2, 1);
        start();

        assertEquals("a.png", shownImage());
        assertEquals(View.VISIBLE, binding.imageView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("b.png", shownImage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("b.png", shownImage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, binding.playerView.getVisibility());
        assertEquals(View.GONE, binding.imageView.getVisibility());
        assertEquals(Uri.fromFile(new File(video.localPath)),
                player().getCurrentMediaItem().localConfiguration.uri);

        // Touches stop at the blocker; Back leaves the kiosk screen open.
        assertTrue(binding.touchBlocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void playsTheLiveStreamWhenEnabled() {
        // A volume of 40 should give a player volume of 0.4.
        prefs().edit().putBoolean("stream_enabled", true).putString("stream_url", "http://live/tv.mp4")
                .putInt("volume", 40).commit();
        start();
        assertEquals(View.VISIBLE, binding.playerView.getVisibility());
        assertEquals(Uri.parse("http://live/tv.mp4"), player().getCurrentMediaItem().localConfiguration.uri);
        assertEquals(0.4f, player().getVolume(), 0.001f);
    }

    @Test
    public void showsNoContentWhenThereIsNothingToPlay() {
        // With no stream, no items and no received files, the placeholder drawable is shown.
        start();
        assertEquals(R.drawable.ic_no_content, shadowOf(binding.imageView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void reloadsWhenASyncBringsChanges() throws Exception {
        // The device is paired so that syncs reach the server, which starts with one image.
        StubServer.pairDevice();
        content("first.png", PNG);
        start();
        waitUntil(() -> "first.png".equals(shownImage()));

        content("second.png", PNG, "youtube.txt", "https://www.youtube.com/watch?v=xyz 20");
        // Advancing one sync period runs the sync task again; the new image is polled for because
        // it appears only after the sync callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SlideshowActivity.SYNC_PERIOD_MS));
        waitUntil(() -> "second.png".equals(shownImage()));

        // The YouTube item goes to its screen; the slideshow moves on when it comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent youtube = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=xyz", youtube.getStringExtra(YoutubePlayerActivity.EXTRA_URL));
        assertEquals(20, youtube.getIntExtra(YoutubePlayerActivity.EXTRA_DURATION, 0));
        // Covering the screen sets stopped, so in the next 30 s no new activity is started.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // onResume calls playNext, which passes the YouTube item and wraps back to second.png.
        controller.restart().resume();
        assertEquals("second.png", shownImage());
    }
}
