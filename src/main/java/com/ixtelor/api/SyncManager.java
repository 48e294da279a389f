/*
 * Pulls the device's settings and media list from the server and mirrors them into local storage.
 * sync runs on a single-thread executor, so calls are processed one at a time. It reads the token
 * and server URL from the "ixtelor_prefs" preferences and stores the playback settings on every
 * run. Only when the remote checksum differs from the stored "last_checksum" does it rebuild the
 * playlist through downloadMedia or fetchAndUseExamples. That stored checksum is the shared state
 * that decides whether any work is done; resetChecksum and BluetoothReceiver both clear it to
 * force a rebuild on the next sync.
 */
package com.ixtelor.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixtelor.media.MediaItem;
import com.ixtelor.media.PlaylistManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncManager {

    private static final String TAG = "IxteLor_Sync";
    private final Context context;
    /**
     * A single thread means two syncs never rebuild the playlist or write the media folder at the
     * same time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface SyncCallback { void onSyncComplete(boolean hasChanges); }

    public SyncManager(Context context) {
        // The application context is kept so the manager can keep working after the object that
        // created it has gone.
        this.context = context.getApplicationContext();
    }

    /**
     * The callback runs on the executor thread, not the main thread. It receives false when no
     * token is stored or when any exception escapes.
     */
    public void sync(SyncCallback cb) {
        executor.execute(() -> {
            SharedPreferences prefs = context.getSharedPreferences(
                "ixtelor_prefs", Context.MODE_PRIVATE);
            String token     = prefs.getString("device_token", null);
            String serverUrl = prefs.getString("server_url", "https://ads.signage.example");

            if (token == null || token.isEmpty()) {
                if (cb != null) cb.onSyncComplete(false);
                return;
            }

            try {
                byte[] bytes = ApiClient.downloadFile(
                    serverUrl + "/api/sync.php?token=" + token, token);
                JSONObject response = new JSONObject(new String(bytes));

                // With "a1" stored and "b2" received, hasChanges is true. If the server omits
                // checksum and nothing has been stored yet, both values are "" and nothing is
                // rebuilt.
                String remoteChecksum = response.optString("checksum", "");
                String oldChecksum    = prefs.getString("last_checksum", "");
                boolean hasChanges    = !remoteChecksum.equals(oldChecksum);

                // Guardar settings
                prefs.edit()
                    .putBoolean("stream_enabled",     response.optBoolean("stream_enabled", false))
                    .putString ("stream_url",         response.optString("stream_url", "").trim())
                    .putInt    ("slideshow_interval", response.optInt("slideshow_interval", 10))
                    .putInt    ("volume",             response.optInt("volume", 80))
                    .apply();

                // A non-empty files array takes precedence; use_examples is consulted only when
                // files is missing or empty.
                JSONArray files   = response.optJSONArray("files");
                boolean useExamples = response.optBoolean("use_examples", false);

                if (hasChanges) {
                    if (files != null && files.length() > 0) {
                        downloadMedia(files, token, prefs, remoteChecksum, false);
                    } else if (useExamples) {
                        fetchAndUseExamples(token, serverUrl, prefs, remoteChecksum);
                    } else {
                        // With no files and no examples, the playlist is emptied and the checksum
                        // is stored at once, since there is nothing to download.
                        new PlaylistManager(context).clearPlaylistItems();
                        prefs.edit().putString("last_checksum", remoteChecksum).apply();
                    }
                }
                // hasChanges comes only from the checksum comparison, so it is true even when some
                // downloads inside downloadMedia failed.
                if (cb != null) cb.onSyncComplete(hasChanges);

            } catch (Exception e) {
                Log.e(TAG, "Sync error: " + e.getMessage());
                if (cb != null) cb.onSyncComplete(false);
            }
        });
    }

    /**
     * Errors are only logged. If the examples list is empty or the request fails, the checksum is
     * left unchanged, so the next sync asks again.
     */
    private void fetchAndUseExamples(String token, String serverUrl,
                                     SharedPreferences prefs, String checksum) {
        try {
            byte[] bytes = ApiClient.downloadFile(
                serverUrl + "/api/examples.php?token=" + token, token);
            JSONObject resp = new JSONObject(new String(bytes));
            JSONArray files = resp.optJSONArray("files");
            if (files != null && files.length() > 0) {
                downloadMedia(files, token, prefs, checksum, true);
            }
        } catch (Exception e) {
            Log.e(TAG, "Examples fetch error: " + e.getMessage());
        }
    }

    /**
     * Clears the playlist first, then adds entries in array order. An item is added only after its
     * entry parses and, for files, after the file is saved. An entry missing id, name, type or
     * url, or one with a rejected name, is logged and skipped while the rest continue.
     */
    private void downloadMedia(JSONArray files, String token,
                                SharedPreferences prefs, String checksum,
                                boolean isExamples) {
        PlaylistManager playlist = new PlaylistManager(context);
        playlist.clearPlaylistItems();

        String subdir = isExamples ? "examples" : "media";
        File mediaDir = new File(context.getFilesDir(), subdir);
        if (!mediaDir.exists()) mediaDir.mkdirs();

        boolean failed = false;
        for (int i = 0; i < files.length(); i++) {
            try {
                JSONObject f = files.getJSONObject(i);
                String storedName = f.optString("stored_name", "");
                String type       = f.getString("type");
                String sourceType = f.optString("source_type", "file");
                String youtubeUrl = f.optString("youtube_url", "");

                MediaItem item = new MediaItem();
                item.id         = f.getInt("id");
                item.name       = f.getString("name");
                item.type       = type;
                item.sourceType = sourceType;
                item.youtubeUrl = youtubeUrl;
                item.duration   = f.optInt("duration", 0);
                // Without an explicit order, the entry's array index is used; the third entry gets
                // 2.
                item.order      = f.optInt("order", i);

                // YouTube entries are stored with an empty localPath and are never fetched.
                if ("youtube".equals(sourceType)) {
                    // No descargar — solo guardar referencia
                    item.localPath = "";
                    playlist.addItem(item);
                } else {
                    // Descargar archivo local
                    String url = f.getString("url") + "&token=" + token;
                    File dest  = new File(mediaDir, storedName);
                    // A stored_name of "../x.jpg" resolves outside mediaDir and is rejected. An
                    // empty name makes dest the folder itself, whose canonical path lacks the
                    // trailing separator, so it is rejected too.
                    if (!isInsideDir(mediaDir, dest)) {
                        throw new IOException("Invalid file name: " + storedName);
                    }
                    // A file already present under the same stored name is reused without
                    // downloading, so media that has not changed is not fetched again when only
                    // the list changes.
                    if (!dest.exists()) {
                        byte[] data = ApiClient.downloadFile(url, token);
                        try (FileOutputStream fos = new FileOutputStream(dest)) {
                            fos.write(data);
                        }
                    }
                    item.localPath = dest.getAbsolutePath();
                    playlist.addItem(item);
                }
            } catch (Exception e) {
                Log.e(TAG, "File error[" + i + "]: " + e.getMessage());
                failed = true;
            }
        }

        // A file that failed keeps the old checksum, so the next sync tries again.
        if (!failed) prefs.edit().putString("last_checksum", checksum).apply();
    }

    /**
     * Appending the separator to base stops a sibling folder such as "media2" from matching the
     * "media" prefix.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    public void resetChecksum() {
        context.getSharedPreferences("ixtelor_prefs", Context.MODE_PRIVATE)
            .edit().remove("last_checksum").apply();
    }
}
