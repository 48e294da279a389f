/*
 * Plays content on a kiosk screen: a live stream from the saved settings when it is turned on,
 * otherwise a looping playlist made of the stored items followed by the files the Bluetooth
 * receiver saved. startPlayback builds the list and calls playNext. playNext then moves to each
 * item in turn: an image advances on a handler timer, a video advances through the player
 * listener, and a YouTube item is handed to YoutubePlayerActivity. A self-reposting sync task
 * reloads everything through startPlayback when the sync reports changes. The stopped flag pauses
 * the loop while another screen covers this one, and onResume picks it up again.
 */
package com.ixtelor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.ixtelor.api.SyncManager;
import com.ixtelor.bluetooth.BluetoothReceiver;
import com.ixtelor.databinding.ActivitySlideshowBinding;
import com.ixtelor.kiosk.KioskManager;
import com.ixtelor.media.MediaItem;
import com.ixtelor.media.PlaylistManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The player screen: the live stream, or the playlist in a loop, with sync, kiosk mode and the
 * Bluetooth receiver running while it lives.
 */
public class SlideshowActivity extends AppCompatActivity {

    /**
     * The first sync runs as soon as the looper handles the post made in onCreate, and each run
     * after that is this many milliseconds after the one before.
     */
    static final long SYNC_PERIOD_MS = 60_000;

    private ActivitySlideshowBinding binding;
    private KioskManager kioskManager;
    private SyncManager syncManager;
    private BluetoothReceiver btReceiver;
    private ExoPlayer player;
    private SharedPreferences prefs;

    /**
     * Bound to the main looper, so the image timer and the sync task both run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so that removeCallbacks(nextItem) can cancel a pending image advance.
     */
    private final Runnable nextItem = this::playNext;
    private final Runnable periodicSync = new Runnable() {
        @Override public void run() {
            // startPlayback touches the player and views, so it is posted to the UI thread rather
            // than run inside the callback.
            syncManager.sync(hasChanges -> {
                if (hasChanges) runOnUiThread(SlideshowActivity.this::startPlayback);
            });
            // Reposted on every run, whatever the sync result; the loop ends only when onDestroy
            // clears the handler.
            handler.postDelayed(this, SYNC_PERIOD_MS);
        }
    };

    /**
     * Sorted playlist items first, then received files; it is replaced as a whole on each reload.
     */
    private List<MediaItem> items = new ArrayList<>();
    /**
     * Position of the item now shown; it is -1 before the first playNext, so the first increment
     * gives 0.
     */
    private int index;
    /**
     * When true, the player listener ignores end and error events, so the stream is never
     * advanced.
     */
    private boolean streaming;
    /**
     * True between onStop and the next onResume; while it is set, playNext does nothing.
     */
    private boolean stopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySlideshowBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        kioskManager = new KioskManager(this);
        kioskManager.enterKioskMode();

        prefs = getSharedPreferences(MainActivity.PREFS_NAME, MODE_PRIVATE);
        // The blocker consumes every touch, so the views under it never get input; the corner
        // hotspot is the only way out.
        binding.touchBlocker.setOnTouchListener((v, event) -> true);
        // Opening admin covers this screen, so onStop sets stopped and onResume resumes the loop
        // afterwards.
        binding.cornerHotspot.setOnLongClickListener(v -> {
            startActivity(new Intent(this, AdminActivity.class));
            return true;
        });

        player = new ExoPlayer.Builder(this).build();
        binding.playerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override public void onPlaybackStateChanged(int state) {
                // In playlist mode, a finished video moves on to the next item.
                if (state == Player.STATE_ENDED && !streaming) playNext();
            }
            @Override public void onPlayerError(@NonNull PlaybackException error) {
                // A video that fails to play is skipped instead of stalling the loop.
                if (!streaming) playNext();
            }
        });

        btReceiver = new BluetoothReceiver(this);
        btReceiver.start();

        syncManager = new SyncManager(this);
        startPlayback();
        handler.post(periodicSync);
    }

    /** Reads the settings and the playlist afresh and starts from the first item. */
    private void startPlayback() {
        // Cancels any pending image advance and stops the player, so the old item cannot fire into
        // the new list.
        handler.removeCallbacks(nextItem);
        player.stop();
        // Volume is stored as 0 to 100 with a default of 80; for example, 40 becomes 0.4f.
        player.setVolume(prefs.getInt("volume", 80) / 100f);
        String streamUrl = prefs.getString("stream_url", "");
        // Both conditions are needed: if the flag is on but the URL is empty, the playlist is
        // used.
        streaming = prefs.getBoolean("stream_enabled", false) && !streamUrl.isEmpty();
        if (streaming) {
            playInPlayer(Uri.parse(streamUrl));
            return;
        }
        items = new PlaylistManager(this).getPlaylist();
        // Ascending order, so items with order 3, 2, 1 play as 1, 2, 3; received files are
        // appended afterwards and keep their own order.
        items.sort(Comparator.comparingInt(item -> item.order));
        items.addAll(receivedFiles());
        index = -1;
        playNext();
    }

    /** Files saved by the Bluetooth receiver, kept in files/media until the cache is cleared. */
    private List<MediaItem> receivedFiles() {
        List<MediaItem> received = new ArrayList<>();
        // Only names starting with bt_ are kept; listFiles returns null when the directory is
        // missing, and the method then returns an empty list.
        File[] files = new File(getFilesDir(), "media").listFiles((dir, name) -> name.startsWith("bt_"));
        if (files == null) return received;
        // File sorts by path, so received files play in name order.
        Arrays.sort(files);
        for (File f : files) {
            MediaItem item = new MediaItem();
            item.name = f.getName();
            // The type comes from the extension alone: .mp4 is a video and any other name is shown
            // as an image.
            item.type = f.getName().endsWith(".mp4") ? "video" : "image";
            item.localPath = f.getAbsolutePath();
            received.add(item);
        }
        return received;
    }

    private void playNext() {
        handler.removeCallbacks(nextItem);
        // Covered by the YouTube or admin screen: onResume goes on.
        if (stopped) return;
        // Shows the placeholder with a null description and sets no timer, so it stays until a
        // sync brings content.
        if (items.isEmpty()) {
            player.stop();
            binding.playerView.setVisibility(View.GONE);
            binding.imageView.setVisibility(View.VISIBLE);
            binding.imageView.setImageResource(R.drawable.ic_no_content);
            binding.imageView.setContentDescription(null);
            return;
        }
        // Wraps round; with three items, index runs 0, 1, 2, 0.
        index = (index + 1) % items.size();
        MediaItem item = items.get(index);
        // No timer is set here: the YouTube screen's onStop and onResume cycle is what calls
        // playNext again.
        if (item.isYouTube()) {
            player.stop();
            startActivity(new Intent(this, YoutubePlayerActivity.class)
                    .putExtra(YoutubePlayerActivity.EXTRA_URL, item.youtubeUrl)
                    .putExtra(YoutubePlayerActivity.EXTRA_DURATION, item.duration));
        } else if ("video".equals(item.type)) {
            playInPlayer(Uri.fromFile(new File(item.localPath)));
        } else {
            player.stop();
            binding.playerView.setVisibility(View.GONE);
            binding.imageView.setVisibility(View.VISIBLE);
            // decodeFile returns null for a file it cannot decode, and the image view is then left
            // empty for the interval.
            binding.imageView.setImageBitmap(BitmapFactory.decodeFile(item.localPath));
            binding.imageView.setContentDescription(item.name);
            // A positive item duration wins, otherwise the interval setting applies (10 s if
            // unset); for example, duration 2 gives 2000 ms, and duration 0 with interval 4 gives
            // 4000 ms.
            int seconds = item.duration > 0 ? item.duration : prefs.getInt("slideshow_interval", 10);
            handler.postDelayed(nextItem, seconds * 1000L);
        }
    }

    private void playInPlayer(Uri uri) {
        binding.imageView.setVisibility(View.GONE);
        binding.playerView.setVisibility(View.VISIBLE);
        player.setMediaItem(androidx.media3.common.MediaItem.fromUri(uri));
        player.prepare();
        player.play();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the loop while covered: playNext returns early, the pending image advance is
        // dropped and the player is paused.
        stopped = true;
        handler.removeCallbacks(nextItem);
        player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the YouTube player or admin screen: go on with the next item, or the stream.
        if (stopped) {
            stopped = false;
            // A stream carries on from the pause; the playlist moves to the item after the one
            // that left, so a YouTube item is not replayed.
            if (streaming) player.play(); else playNext();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies kiosk mode each time the window gets focus back.
        if (hasFocus) kioskManager.enterKioskMode();
    }

    @Override
    public void onBackPressed() {
        // Do not allow back, kiosk
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the sync task and the image timer before the player is released, so neither runs
        // against a released player.
        handler.removeCallbacksAndMessages(null);
        player.release();
        btReceiver.stopReceiver();
    }
}
