/*
 * Gates a small device-management screen behind a numeric PIN dialog that opens as soon as the
 * activity is created. The PIN is compared against the value stored in MainActivity's shared prefs
 * file, or the default when none has been saved. A correct PIN inflates the admin layout; a wrong
 * PIN or Cancel closes the activity. The admin buttons act on state other classes share: the
 * pairing entries PairingActivity writes, PlaylistManager's cache and SyncManager's checksum.
 * Resetting pairing wipes those entries and sends the app back through MainActivity's routing.
 */
package com.ixtelor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixtelor.media.PlaylistManager;

/**
 * AdminActivity — requires PIN to access. Provides diagnostics and management controls.
 */
public class AdminActivity extends AppCompatActivity {

    /**
     * Fallback PIN, used whenever the prefs hold no KEY_ADMIN_PIN entry, that is, until a PIN is
     * saved through showChangePinDialog.
     */
    public static final String DEFAULT_PIN = "3030";
    /**
     * Written only by showChangePinDialog, in the same prefs file that holds the pairing data.
     */
    public static final String KEY_ADMIN_PIN = "admin_pin";

    /**
     * Same file MainActivity and PairingActivity use, so this screen reads and clears the token,
     * id, name and code they store.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Read fresh on every check, so a newly saved PIN applies from the next time the dialog is
     * shown.
     */
    private String getCurrentPin() {
        return getPrefs().getString(KEY_ADMIN_PIN, DEFAULT_PIN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set yet: the admin views only exist after a correct PIN reaches
        // setupAdminUI.
        showPinDialog();
    }

    private void showPinDialog() {
        android.widget.EditText input = new android.widget.EditText(this);
        input.setHint(getString(R.string.admin_pin_hint));
        // Digits-only keypad with the typed characters masked.
        input.setInputType(
                android.text.InputType.TYPE_CLASS_NUMBER |
                android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
        );

        // Not cancelable, so back or an outside tap cannot dismiss it; the only exits are Enter or
        // Cancel, and both either build the UI or finish.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.admin_pin_title))
                .setView(input)
                .setPositiveButton("Enter", (dialog, which) -> {
                    // Exact comparison with no trimming: "1234 " does not match a stored "1234".
                    if (input.getText().toString().equals(getCurrentPin())) {
                        setupAdminUI();
                    } else {
                        Toast.makeText(this, getString(R.string.wrong_pin), Toast.LENGTH_SHORT).show();
                        // A wrong PIN closes the screen instead of asking again; each new attempt
                        // needs the activity to be opened again.
                        finish();
                    }
                })
                .setNegativeButton("Cancel", (d, w) -> finish())
                .setCancelable(false)
                .show();
    }

    private void setupAdminUI() {
        setContentView(R.layout.activity_admin);

        TextView tvDeviceInfo = findViewById(R.id.tv_device_info);
        Button btnRestart     = findViewById(R.id.btn_restart);
        Button btnClearCache  = findViewById(R.id.btn_clear_cache);
        Button btnReconnect   = findViewById(R.id.btn_reconnect);
        Button btnResetPairing= findViewById(R.id.btn_reset_pairing);
        Button btnChangePin   = findViewById(R.id.btn_change_pin);
        Button btnExit        = findViewById(R.id.btn_exit_admin);

        // Values below come from the pairing entries; an unpaired device shows "Unknown", -1 and
        // "N/A".
        SharedPreferences prefs = getPrefs();

        // Build device info text
        String info = "App: IxteLor v1.0\n"
                + "Device: " + prefs.getString(MainActivity.KEY_NAME, "Unknown") + "\n"
                + "ID: " + prefs.getInt(MainActivity.KEY_DEVICE_ID, -1) + "\n"
                + "Code: " + prefs.getString("pairing_code", "N/A") + "\n"
                + "OS: Android " + android.os.Build.VERSION.RELEASE + "\n"
                + "Model: " + android.os.Build.MODEL;
        tvDeviceInfo.setText(info);

        // Restart app
        btnRestart.setOnClickListener(v -> {
            finish();
            // Only this activity is finished before a new SlideshowActivity instance starts.
            startActivity(new Intent(this, SlideshowActivity.class));
        });

        // Clear content cache
        btnClearCache.setOnClickListener(v -> {
            // Empties PlaylistManager's cache and resets SyncManager's checksum, the same reset
            // the re-sync button performs.
            new PlaylistManager(this).clearCache();
            new com.ixtelor.api.SyncManager(this).resetChecksum();
            Toast.makeText(this, "Cache cleared.", Toast.LENGTH_LONG).show();
        });

        // Force re-sync
        btnReconnect.setOnClickListener(v -> {
            // Resets only the checksum and leaves cached content in place.
            new com.ixtelor.api.SyncManager(this).resetChecksum();
            Toast.makeText(this, "Will re-sync on next cycle.", Toast.LENGTH_SHORT).show();
        });

        // Reset pairing
        btnResetPairing.setOnClickListener(v -> {
            new AlertDialog.Builder(this)
                    .setTitle("Reset Pairing")
                    .setMessage("This will unlink this device. You will need to pair it again.")
                    .setPositiveButton("Reset", (d, w) -> {
                        // Removing the token makes MainActivity route to pairing, and removing
                        // pairing_code makes PairingActivity generate a new code.
                        prefs.edit()
                                .remove(MainActivity.KEY_TOKEN)
                                .remove(MainActivity.KEY_DEVICE_ID)
                                .remove(MainActivity.KEY_NAME)
                                .remove("pairing_code")
                                .apply();
                        new PlaylistManager(this).clearCache();
                        startActivity(new Intent(this, MainActivity.class));
                        // Closes every activity of this task after launching MainActivity, so no
                        // slideshow or admin screen stays on the back stack.
                        finishAffinity();
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        });

        // Change PIN
        btnChangePin.setOnClickListener(v -> showChangePinDialog(prefs));

        // Exit admin mode
        btnExit.setOnClickListener(v -> finish());
    }

    private void showChangePinDialog(SharedPreferences prefs) {
        android.widget.EditText newPin = new android.widget.EditText(this);
        newPin.setHint("New PIN (4+ digits)");
        newPin.setInputType(
                android.text.InputType.TYPE_CLASS_NUMBER |
                android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
        );

        android.widget.EditText confirmPin = new android.widget.EditText(this);
        confirmPin.setHint("Confirm new PIN");
        confirmPin.setInputType(
                android.text.InputType.TYPE_CLASS_NUMBER |
                android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
        );

        android.widget.LinearLayout layout = new android.widget.LinearLayout(this);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, e.g. a density of 2.0 gives 32 px.
        int pad = (int)(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);
        layout.addView(newPin);
        layout.addView(confirmPin);

        new AlertDialog.Builder(this)
                .setTitle("Change Admin PIN")
                .setView(layout)
                .setPositiveButton("Save", (d, w) -> {
                    // Both entries are trimmed. The length is checked first, then equality, e.g.
                    // "12345"/"12345" is saved, "123" is rejected for length and "1234"/"1235" for
                    // mismatch.
                    String pin1 = newPin.getText().toString().trim();
                    String pin2 = confirmPin.getText().toString().trim();
                    if (pin1.length() < 4) {
                        Toast.makeText(this, "PIN must be at least 4 digits.", Toast.LENGTH_SHORT).show();
                        // The dialog has already closed, so a rejected entry means reopening it
                        // from the button.
                        return;
                    }
                    if (!pin1.equals(pin2)) {
                        Toast.makeText(this, "PINs do not match.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    prefs.edit().putString(KEY_ADMIN_PIN, pin1).apply();
                    Toast.makeText(this, "PIN changed successfully.", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
