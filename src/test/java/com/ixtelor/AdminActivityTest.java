/*
 * Robolectric tests of the admin screen: reaching it through the slideshow's hotspot, checking and
 * changing the PIN, resetting the pairing, and the maintenance buttons. Each dialog is handled by
 * answer, which fills the latest dialog's text fields in layout order, presses OK and drains the
 * main looper before the assertions. Saved state is set up and checked through prefs(), and some
 * tests follow the started intents into the next activity.
 */
package com.ixtelor;

import static com.ixtelor.StubServer.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixtelor.databinding.ActivityAdminBinding;
import com.ixtelor.media.PlaylistManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {

    /**
     * Depth-first walk that collects every EditText in the order it appears in the view tree,
     * adding to and returning the same list.
     */
    private static List<EditText> fields(View view, List<EditText> found) {
        if (view instanceof EditText) found.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) fields(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** Types the entries into the latest dialog's fields and presses its positive button. */
    private static void answer(String... entries) {
        // Entries fill the first fields in turn; fields left over stay as they are, and more
        // entries than fields throws. answer() with no entries only confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = fields(dialog.getWindow().getDecorView(), new ArrayList<>());
        for (int i = 0; i < entries.length; i++) fields.get(i).setText(entries[i]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, such as finish, toasts and saved settings, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Admin asks for the PIN in a dialog as soon as it is set up, so the PIN is answered at once.
     */
    private static AdminActivity openAdmin(String pin) {
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        answer(pin);
        return admin;
    }

    @Test
    public void defaultPinOpensAdminAndResetPairingGoesBackToANewCode() {
        // A paired device and an old pairing code, so the info text can be checked and a new code
        // can be compared with the old one.
        prefs().edit().putString(MainActivity.KEY_TOKEN, "tok").putInt(MainActivity.KEY_DEVICE_ID, 7)
                .putString(MainActivity.KEY_NAME, "Lobby").putString("pairing_code", "OLD234").commit();
        SlideshowActivity slideshow = Robolectric.buildActivity(SlideshowActivity.class).setup().get();
        // Long-pressing the hotspot is the path a person takes; the intent it starts is used to
        // build the admin screen.
        slideshow.findViewById(R.id.corner_hotspot).performLongClick();
        Intent adminIntent = shadowOf(slideshow).getNextStartedActivity();
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class, adminIntent).setup().get();
        answer(AdminActivity.DEFAULT_PIN);

        ActivityAdminBinding.bind(admin.<ViewGroup>findViewById(android.R.id.content).getChildAt(0));
        String info = ((TextView) admin.findViewById(R.id.tv_device_info)).getText().toString();
        // The info text must include the device's name, its id and its pairing code.
        assertTrue(info.contains("Lobby") && info.contains("7") && info.contains("OLD234"));

        admin.findViewById(R.id.btn_reset_pairing).performClick();
        // The reset confirmation has no fields, so it is only confirmed.
        answer();
        assertNull(prefs().getString(MainActivity.KEY_TOKEN, null));
        assertFalse(prefs().contains(MainActivity.KEY_DEVICE_ID));
        assertTrue(admin.isFinishing());
        Intent main = shadowOf(admin).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // Follows the routing: with no token, MainActivity starts pairing, which must show a fresh
        // six-character code that differs from OLD234.
        MainActivity router = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent pairing = shadowOf(router).getNextStartedActivity();
        PairingActivity screen = Robolectric.buildActivity(PairingActivity.class, pairing).setup().get();
        String code = ((TextView) screen.findViewById(R.id.tv_pairing_code)).getText().toString();
        assertEquals(6, code.length());
        assertNotEquals("OLD234", code);
    }

    @Test
    public void maintenanceButtons() throws Exception {
        // A file in the media directory, one playlist item and a saved checksum, so each button's
        // effect on them can be told apart.
        File media = new File(RuntimeEnvironment.getApplication().getFilesDir(), "media/a.png");
        media.getParentFile().mkdirs();
        media.createNewFile();
        SlideshowActivityTest.item("b.png", "image", 0, 0);
        prefs().edit().putString("last_checksum", "x").commit();
        AdminActivity admin = openAdmin("3030");

        // Reconnect drops only the checksum; the media file and the playlist are kept.
        admin.findViewById(R.id.btn_reconnect).performClick();
        assertFalse(prefs().contains("last_checksum"));
        assertTrue(media.exists());
        assertEquals(1, new PlaylistManager(admin).getPlaylist().size());

        // Clear cache removes both the media file and the playlist.
        admin.findViewById(R.id.btn_clear_cache).performClick();
        assertFalse(media.exists());
        assertEquals(0, new PlaylistManager(admin).getPlaylist().size());

        // Restart starts the slideshow and finishes admin.
        admin.findViewById(R.id.btn_restart).performClick();
        assertEquals(SlideshowActivity.class.getName(),
                shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(admin.isFinishing());

        // A new admin session is needed because the last one finished on restart.
        AdminActivity again = openAdmin("3030");
        again.findViewById(R.id.btn_exit_admin).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void pinRules() {
        // A wrong PIN finishes admin and shows the wrong_pin toast.
        assertTrue(openAdmin("1111").isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());

        AdminActivity admin = openAdmin("3030");
        assertFalse(admin.isFinishing());
        admin.findViewById(R.id.btn_change_pin).performClick();
        // A PIN shorter than 4 digits and a pair that does not match are each rejected, and
        // neither saves a PIN.
        answer("123", "123");
        assertEquals("PIN must be at least 4 digits.", ShadowToast.getTextOfLatestToast());
        admin.findViewById(R.id.btn_change_pin).performClick();
        answer("1234", "1235");
        assertEquals("PINs do not match.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains(AdminActivity.KEY_ADMIN_PIN));
        admin.findViewById(R.id.btn_change_pin).performClick();
        answer("4321", "4321");

        // Once 4321 is saved, 3030 is refused and 4321 opens admin.
        assertTrue(openAdmin("3030").isFinishing());
        assertFalse(openAdmin("4321").isFinishing());
    }
}
