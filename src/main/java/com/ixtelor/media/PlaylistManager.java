/*
 * Stores the playlist as one Gson JSON array under a single SharedPreferences key. getPlaylist
 * returns only non-null, playable entries, while addItem appends through the unfiltered getRaw, so
 * entries whose files are missing stay stored. clearCache empties both the stored list and the
 * media folder under app files.
 */
package com.ixtelor.media;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PlaylistManager {

    private static final String PREFS_NAME = "ixtelor_playlist";
    private static final String KEY_ITEMS  = "items";

    private final Context context;
    private final SharedPreferences prefs;

    public PlaylistManager(Context context) {
        // Keeping the application context means the manager holds no reference to a passed-in
        // Activity.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public List<MediaItem> getPlaylist() {
        String json = prefs.getString(KEY_ITEMS, null);
        if (json == null) return new ArrayList<>();
        try {
            Type listType = new TypeToken<List<MediaItem>>(){}.getType();
            List<MediaItem> raw = new Gson().fromJson(json, listType);
            // Gson yields null for an empty string or a stored "null", treated here as an empty
            // playlist.
            if (raw == null) return new ArrayList<>();

            // Filter out invalid/corrupt items on-the-fly
            List<MediaItem> valid = new ArrayList<>();
            for (MediaItem item : raw) {
                // Each local item costs a file-existence check; skipped items are not removed from
                // storage and reappear once their file exists.
                if (item != null && item.isPlayable()) {
                    valid.add(item);
                }
            }
            return valid;
        } catch (Exception e) {
            // Corrupt JSON — clear it and return empty
            prefs.edit().remove(KEY_ITEMS).apply();
            return new ArrayList<>();
        }
    }

    public void addItem(MediaItem item) {
        List<MediaItem> list = getRaw();
        list.add(item);
        save(list);
    }

    /** Clear only the playlist items list — cached files are kept untouched */
    public void clearPlaylistItems() {
        prefs.edit().remove(KEY_ITEMS).apply();
    }

    /** Clears the playlist items and deletes the cached media files */
    public void clearCache() {
        clearPlaylistItems();
        // Also purge any leftover cached files
        File dir = new File(context.getFilesDir(), "media");
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                // Only direct entries are deleted and results are ignored; File.delete leaves a
                // non-empty subdirectory in place.
                for (File f : files) f.delete();
            }
        }
    }

    /** Returns raw unfiltered list — used internally for save/add operations */
    private List<MediaItem> getRaw() {
        String json = prefs.getString(KEY_ITEMS, null);
        if (json == null) return new ArrayList<>();
        Type listType = new TypeToken<List<MediaItem>>(){}.getType();
        return new Gson().fromJson(json, listType);
    }

    private void save(List<MediaItem> list) {
        prefs.edit().putString(KEY_ITEMS, new Gson().toJson(list)).apply();
    }
}
