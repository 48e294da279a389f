/*
 * Routes the launcher start: a non-empty saved device token opens SlideshowActivity, while a
 * missing or empty one opens PairingActivity. The activity then finishes, so it never stays behind
 * the screen it starts.
 */
package com.ixtelor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Shared prefs file name used by every activity for the pairing data and the admin PIN.
     */
    public static final String PREFS_NAME   = "ixtelor_prefs";
    /**
     * Written by PairingActivity on activation; removed by the admin pairing reset.
     */
    public static final String KEY_TOKEN     = "device_token";
    public static final String KEY_DEVICE_ID  = "device_id";
    public static final String KEY_NAME       = "device_name";
    public static final String SERVER_URL    = "https://signage.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);

        if (token != null && !token.isEmpty()) {
            // Already paired → go directly to slideshow
            startActivity(new Intent(this, SlideshowActivity.class));
        } else {
            // Not paired → show pairing screen
            startActivity(new Intent(this, PairingActivity.class));
        }
        finish();
    }
}
