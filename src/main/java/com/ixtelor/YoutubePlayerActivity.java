package com.ixtelor;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtelor.databinding.ActivityYoutubePlayerBinding;

/**
 * Plays one YouTube item through YouTube's embed player and finishes when the video ends, or after
 * the item's duration when that is above 0, so that the slideshow goes on.
 */
public class YoutubePlayerActivity extends AppCompatActivity {

    public static final String EXTRA_URL      = "youtube_url";
    public static final String EXTRA_DURATION = "duration";

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityYoutubePlayerBinding binding = ActivityYoutubePlayerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        WebSettings settings = binding.ytWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        binding.ytWebview.addJavascriptInterface(this, "Android");

        String videoId = videoId(getIntent().getStringExtra(EXTRA_URL));
        String html = "<html><body style=\"margin:0;background:#000\"><div id=\"player\"></div>"
                + "<script src=\"https://www.youtube.com/iframe_api\"></script><script>"
                + "function onYouTubeIframeAPIReady(){new YT.Player('player',{width:'100%',height:'100%',"
                + "videoId:'" + videoId + "',playerVars:{autoplay:1,controls:0,rel:0},"
                + "events:{onStateChange:function(e){if(e.data===YT.PlayerState.ENDED)Android.onVideoEnded();}}});}"
                + "</script></body></html>";
        binding.ytWebview.loadDataWithBaseURL("https://www.youtube.com", html, "text/html", "utf-8", null);

        int duration = getIntent().getIntExtra(EXTRA_DURATION, 0);
        if (duration > 0) handler.postDelayed(this::finish, duration * 1000L);
    }

    /** The id from a watch?v=, youtu.be/ or embed/ address. */
    static String videoId(String url) {
        Uri uri = Uri.parse(url);
        String v = uri.getQueryParameter("v");
        return v != null ? v : uri.getLastPathSegment();
    }

    /** Called by the page when the video has ended. */
    @JavascriptInterface
    public void onVideoEnded() {
        runOnUiThread(this::finish);
    }

    @Override
    public void onBackPressed() {
        // Do not allow back, kiosk
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
