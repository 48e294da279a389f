/*
 * Holds one playlist entry filled in by Gson from stored JSON; isPlayable picks its check by
 * sourceType: YouTube entries need a non-empty youtubeUrl, others need localPath to name an
 * existing file.
 */
package com.ixtelor.media;

import java.io.File;

public class MediaItem {

    public int    id;
    public String name;
    public String type;
    public String sourceType;  // "youtube" for embedded YouTube items
    public String url;
    public String youtubeUrl;
    public int    duration;
    public int    order;
    public long   size;

    public String storedName;
    public String localPath;

    public boolean isYouTube() {
        return "youtube".equals(sourceType);
    }

    public boolean isPlayable() {
        if (isYouTube()) {
            return youtubeUrl != null && !youtubeUrl.isEmpty();
        }
        return localPath != null && new File(localPath).exists();
    }
}
