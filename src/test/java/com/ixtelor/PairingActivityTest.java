/*
 * Tests the pairing screen against StubServer. The first test checks that the code is shown and
 * saved, waits for the waiting state, activates the code on the server side, and then checks the
 * saved token, id and name and the move to the slideshow. The second test forces a server error
 * and checks the error state and that retry starts another attempt. waitUntil is used where
 * results arrive from background work.
 */
package com.ixtelor;

import static com.ixtelor.StubServer.prefs;
import static com.ixtelor.StubServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixtelor.databinding.ActivityPairingBinding;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PairingActivityTest {

    @Test
    public void waitsThenPairsOnceTheOperatorActivatesTheCode() throws Exception {
        ActivityController<PairingActivity> controller = Robolectric.buildActivity(PairingActivity.class).setup();
        PairingActivity activity = controller.get();
        ActivityPairingBinding.bind(activity.<ViewGroup>findViewById(android.R.id.content).getChildAt(0));
        TextView status = activity.findViewById(R.id.tv_status);
        // The screen must show the same code it saved, and the code is six characters long.
        String code = prefs().getString("pairing_code", null);
        assertEquals(code, ((TextView) activity.findViewById(R.id.tv_pairing_code)).getText().toString());
        assertEquals(6, code.length());
        assertTrue(((TextView) activity.findViewById(R.id.tv_step_1)).getText().toString().contains("signage.example"));

        // Polled, because the status changes only after a server reply; the colour and dot are
        // then checked against fixed values.
        waitUntil(() -> status.getText().toString().equals(activity.getString(R.string.waiting)));
        assertEquals(0xFF22C55E, status.getCurrentTextColor());
        assertEquals(R.drawable.dot_green, shadowOf(activity.findViewById(R.id.v_dot).getBackground()).getCreatedFromResId());

        JSONObject device = StubServer.activate(code, "Lobby");
        // Advances the looper 5 s so a pending poll can run and see the activation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(activity::isFinishing);
        // Every saved value must come from the device the server returned.
        assertEquals(device.getString("token"), prefs().getString(MainActivity.KEY_TOKEN, null));
        assertEquals(device.getInt("device_id"), prefs().getInt(MainActivity.KEY_DEVICE_ID, -1));
        assertEquals("Lobby", prefs().getString(MainActivity.KEY_NAME, null));
        assertEquals(SlideshowActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // There is no @After in this class, so each test destroys its own controller.
        controller.destroy();
    }

    @Test
    public void serverErrorShowsRetryWhichPollsAgain() throws Exception {
        // The stand-in refuses a request without a code.
        prefs().edit().putString("pairing_code", "").commit();
        ActivityController<PairingActivity> controller = Robolectric.buildActivity(PairingActivity.class).setup();
        PairingActivity activity = controller.get();
        TextView status = activity.findViewById(R.id.tv_status);
        Button retry = activity.findViewById(R.id.btn_retry);

        // An error shows the retry button, the error text, and the red colour and dot.
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.error), status.getText().toString());
        assertEquals(0xFFEF4444, status.getCurrentTextColor());
        assertEquals(R.drawable.dot_red, shadowOf(activity.findViewById(R.id.v_dot).getBackground()).getCreatedFromResId());

        retry.performClick();
        // Retry hides the button and shows connecting straight away; with the code still empty,
        // the next attempt fails and the button comes back.
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(activity.getString(R.string.connecting), status.getText().toString());
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        controller.destroy();
    }
}
