/*
 * Pairs the device with the server while showing a kiosk-style, fullscreen code screen. A
 * six-character code is generated once and persisted in prefs, so it stays the same across
 * restarts until the admin reset removes it. While polling, a main-thread Handler sends the code
 * and device details through ApiClient every five seconds. A reply with status "active" stores the
 * token, id and name, opens SlideshowActivity and finishes. Any error stops the loop and shows
 * Retry; tapping it or a network becoming available restarts polling, and isPolling keeps these
 * triggers from running two loops at once.
 */
package com.ixtelor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtelor.api.ApiClient;

import java.security.SecureRandom;
import java.util.Locale;

import org.json.JSONObject;

public class PairingActivity extends AppCompatActivity {

    private static final String TAG = "PairingActivity";
    /**
     * The next request is scheduled right after the previous one is dispatched, not after its
     * reply, so requests go out every 5 s even while earlier replies are pending.
     */
    private static final int POLL_INTERVAL_MS = 5000;

    private TextView tvCode, tvStatus, tvInstruction;
    private TextView tvStep1, tvStep2, tvStep3, tvStep4, tvStep5;
    private View     vDot;
    private Button   btnRetry;

    private Handler pollHandler;
    private Runnable pollRunnable;
    /**
     * Read and written only on the main thread, by onCreate, Retry, the network callback and the
     * reply handlers.
     */
    private boolean  isPolling = false;
    private String   pairingCode;
    private String   deviceCountry; // captured on startup

    private ConnectivityManager.NetworkCallback netCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake and hides the system bars for unattended display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                           | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        setContentView(R.layout.activity_pairing);

        tvCode        = findViewById(R.id.tv_pairing_code);
        tvStatus      = findViewById(R.id.tv_status);
        tvInstruction = findViewById(R.id.tv_pairing_instruction);
        tvStep1       = findViewById(R.id.tv_step_1);
        tvStep2       = findViewById(R.id.tv_step_2);
        tvStep3       = findViewById(R.id.tv_step_3);
        tvStep4       = findViewById(R.id.tv_step_4);
        tvStep5       = findViewById(R.id.tv_step_5);
        vDot          = findViewById(R.id.v_dot);
        btnRetry      = findViewById(R.id.btn_retry);

        // Capture device country before anything else
        captureDeviceCountry();

        // Setup instructions immediately
        tvInstruction.setText(getString(R.string.how_to_activate));
        tvInstruction.setVisibility(View.VISIBLE);
        // Strips the scheme so step 1 shows a bare host for the user to type.
        String dashUrl = MainActivity.SERVER_URL.replace("https://", "");
        tvStep1.setText(getString(R.string.step_1, dashUrl));
        tvStep2.setText(getString(R.string.step_2));
        tvStep3.setText(getString(R.string.step_3));
        tvStep4.setText(getString(R.string.step_4));
        tvStep5.setText(getString(R.string.step_5));

        // Generate or restore pairing code
        SharedPreferences prefs = getSharedPreferences(MainActivity.PREFS_NAME, MODE_PRIVATE);
        // Reuses a stored code so the code the user already sees stays valid after a restart; a
        // new code is made only when none exists.
        pairingCode = prefs.getString("pairing_code", null);
        if (pairingCode == null) {
            pairingCode = generateCode();
            prefs.edit().putString("pairing_code", pairingCode).apply();
        }
        tvCode.setText(pairingCode);

        // Hides itself first; if this request fails too, onError shows it again.
        btnRetry.setOnClickListener(v -> {
            btnRetry.setVisibility(View.GONE);
            startPolling();
        });

        // Registered before polling starts; an immediate onAvailable is delivered through
        // runOnUiThread after onCreate returns, when isPolling is already true, so it does not
        // start a second loop.
        registerNetworkCallback();
        startPolling();
    }

    // ── Country detection ─────────────────────────────────────────────────

    private void captureDeviceCountry() {
        try {
            // Returns an empty string when the locale has no region; "UNK" is used only when an
            // exception is thrown.
            deviceCountry = Locale.getDefault().getCountry();
            Log.d(TAG, "Device country detected: " + deviceCountry);
        } catch (Exception e) {
            Log.e(TAG, "Error detecting country", e);
            deviceCountry = "UNK";
        }
    }

    // ── Polling ──────────────────────────────────────────────────────────

    private void startPolling() {
        // Each start builds a new Handler and Runnable, so stopPolling always removes the current
        // loop.
        if (isPolling) return;
        isPolling = true;
        setStatus("connecting", getString(R.string.connecting));
        pollHandler = new Handler(Looper.getMainLooper());
        pollRunnable = new Runnable() {
            @Override public void run() {
                contactServer();
                pollHandler.postDelayed(this, POLL_INTERVAL_MS);
            }
        };
        // Runs the first poll immediately instead of after a 5 s wait.
        pollHandler.post(pollRunnable);
    }

    private void stopPolling() {
        isPolling = false;
        if (pollHandler != null && pollRunnable != null)
            pollHandler.removeCallbacks(pollRunnable);
    }

    private void contactServer() {
        JSONObject body = new JSONObject();
        // A failed put is ignored, so the body may be sent with fields missing.
        try {
            body.put("pairing_code", pairingCode);
            body.put("device_type",  getDeviceType());
            body.put("os_version",   Build.VERSION.RELEASE);
            body.put("app_version",  "1.0.0");
            body.put("country",      deviceCountry); // send country code
        } catch (Exception ignored) {}

        String endpoint = MainActivity.SERVER_URL + "/api/pair.php";
        ApiClient.post(endpoint, body, new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Moves to the main thread before touching views, polling state or activity
                // navigation.
                runOnUiThread(() -> {
                    // A late reply after the hand-off to the slideshow is dropped.
                    if (isFinishing()) return;
                    // optString gives "" for a missing status, which is treated as waiting.
                    String status = data.optString("status");
                    if ("active".equals(status)) {
                        stopPolling();
                        // getString and getInt throw on a missing key, which skips the whole edit
                        // because apply is never reached; the slideshow is still opened.
                        try {
                            String token    = data.getString("token");
                            int    devId    = data.getInt("device_id");
                            String devName  = data.getString("device_name");
                            getSharedPreferences(MainActivity.PREFS_NAME, MODE_PRIVATE)
                                    .edit()
                                    .putString(MainActivity.KEY_TOKEN, token)
                                    .putInt(MainActivity.KEY_DEVICE_ID, devId)
                                    .putString(MainActivity.KEY_NAME, devName)
                                    .apply();
                        } catch (Exception ignored) {}
                        startActivity(new Intent(PairingActivity.this, SlideshowActivity.class));
                        finish();
                    } else {
                        setStatus("waiting", getString(R.string.waiting));
                    }
                });
            }
            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    // Any failure ends the loop; only Retry or a newly available network restarts
                    // it.
                    stopPolling();
                    setStatus("error", getString(R.string.error));
                    btnRetry.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    /**
     * "waiting" and "error" have their own dot and colour; any other state, such as "connecting",
     * falls to the gray default.
     */
    private void setStatus(String state, String text) {
        tvStatus.setText(text);
        switch (state) {
            case "waiting":
                vDot.setBackgroundResource(R.drawable.dot_green);
                tvStatus.setTextColor(0xFF22C55E);
                break;
            case "error":
                vDot.setBackgroundResource(R.drawable.dot_red);
                tvStatus.setTextColor(0xFFEF4444);
                break;
            default:
                vDot.setBackgroundResource(R.drawable.dot_gray);
                tvStatus.setTextColor(0xFF8888AA);
                break;
        }
    }

    // ── Network callback ──────────────────────────────────────────────────

    private void registerNetworkCallback() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        netCallback = new ConnectivityManager.NetworkCallback() {
            @Override public void onAvailable(Network network) {
                runOnUiThread(() -> {
                    // Restarts only a stopped loop, e.g. after an error, and hides Retry as the
                    // button itself does.
                    if (!isPolling) {
                        btnRetry.setVisibility(View.GONE);
                        startPolling();
                    }
                });
            }
        };
        cm.registerNetworkCallback(request, netCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending Runnable so the Handler stops posting after the activity is gone.
        stopPolling();
        if (netCallback != null) {
            // Exceptions are swallowed, e.g. when the callback is no longer registered.
            try {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                cm.unregisterNetworkCallback(netCallback);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Empty override without a super call, so back never leaves the pairing screen.
     */
    @Override
    public void onBackPressed() {
        // Do not allow back, kiosk
    }

    // ── Utilities ─────────────────────────────────────────────────────────

    private String generateCode() {
        // 32-symbol alphabet without I, O, 0 or 1; six picks give 32^6 = 1,073,741,824 possible
        // codes.
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private String getDeviceType() {
        String model = Build.MODEL.toLowerCase();
        // The order decides overlaps: a model containing both "tv" and "tab" is classed
        // "android_tv", and "tab" also covers "tablet".
        if (model.contains("tv") || model.contains("box") || model.contains("stick")) return "android_tv";
        if (model.contains("tablet") || model.contains("tab")) return "tablet";
        return "phone";
    }
}
