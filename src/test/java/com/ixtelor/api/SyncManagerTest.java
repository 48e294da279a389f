package com.ixtelor.api;

import static com.ixtelor.StubServer.content;
import static com.ixtelor.StubServer.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtelor.StubServer;
import com.ixtelor.media.MediaItem;
import com.ixtelor.media.PlaylistManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    private final SyncManager sync = new SyncManager(RuntimeEnvironment.getApplication());
    private final PlaylistManager playlist = new PlaylistManager(RuntimeEnvironment.getApplication());

    @Before
    public void pair() throws Exception {
        StubServer.pairDevice();
    }

    private boolean syncNow() throws Exception {
        CompletableFuture<Boolean> changed = new CompletableFuture<>();
        sync.sync(changed::complete);
        return changed.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void downloadsTheListedFilesAndSavesTheSettings() throws Exception {
        content("a.png", "image-a", "b.mp4", "video-b", "youtube.txt", "https://youtu.be/abc 30\n",
                "settings.properties", "volume=55\nslideshow_interval=7\nstream_url=http://live/tv \n");
        assertTrue(syncNow());

        List<MediaItem> items = playlist.getPlaylist();
        assertEquals(3, items.size());
        assertEquals("a.png", items.get(0).name);
        assertArrayEquals("image-a".getBytes(), Files.readAllBytes(new File(items.get(0).localPath).toPath()));
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "media"),
                new File(items.get(1).localPath).getParentFile());
        assertEquals("video", items.get(1).type);
        assertTrue(items.get(2).isYouTube());
        assertEquals(30, items.get(2).duration);
        assertEquals(55, prefs().getInt("volume", 0));
        assertEquals(7, prefs().getInt("slideshow_interval", 0));
        assertEquals("http://live/tv", prefs().getString("stream_url", null));

        // An unchanged checksum changes nothing, until resetChecksum forces a refresh.
        playlist.clearPlaylistItems();
        assertFalse(syncNow());
        assertEquals(0, playlist.getPlaylist().size());
        sync.resetChecksum();
        assertTrue(syncNow());
        assertEquals(3, playlist.getPlaylist().size());
    }

    @Test
    public void triesAFileThatFailedAgainAtTheNextSync() throws Exception {
        content("a.png", "image-a");
        File media = new File(RuntimeEnvironment.getApplication().getFilesDir(), "media");
        Files.write(media.toPath(), new byte[0]); // no folder to save into, so the file fails
        assertTrue(syncNow());
        assertEquals(0, playlist.getPlaylist().size());

        media.delete();
        assertTrue(syncNow());
        assertEquals(1, playlist.getPlaylist().size());
    }

    @Test
    public void usesTheExamplesWhenToldAndEmptiesThePlaylistWhenNothingIsListed() throws Exception {
        content("settings.properties", "use_examples=true", "examples/e.png", "example");
        assertTrue(syncNow());
        List<MediaItem> items = playlist.getPlaylist();
        assertEquals(1, items.size());
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "examples"),
                new File(items.get(0).localPath).getParentFile());

        content();
        assertTrue(syncNow());
        assertEquals(0, playlist.getPlaylist().size());
    }
}
