/*
 * Checks that MainActivity finishes at once and starts the slideshow when a token is saved, and
 * the pairing screen otherwise.
 */
package com.ixtelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Saves the token before the activity is built, since routing reads it during setup, and
     * returns the intent it started.
     */
    private Intent launch(String token) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(MainActivity.KEY_TOKEN, token).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void routesByTheSavedToken() {
        assertEquals(SlideshowActivity.class.getName(), launch("tok").getComponent().getClassName());
        // An empty token and a null token (putString with null removes the key) both route to
        // pairing.
        assertEquals(PairingActivity.class.getName(), launch("").getComponent().getClassName());
        assertEquals(PairingActivity.class.getName(), launch(null).getComponent().getClassName());
    }
}
