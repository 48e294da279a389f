package com.ixtelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Runs the app in Robolectric, its host here: not a test. It does the host's part only: builds
 * MainActivity and each activity it starts, resumes the one below when the top one finishes, keeps
 * the main looper going in real time for -Dapp.seconds (default 600) and prints the screen (the
 * activity and its visible text, the image or video shown) whenever it changes.
 * Start: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        long end = System.currentTimeMillis() + 1000 * Long.getLong("app.seconds", 600);
        stack.push(Robolectric.buildActivity(MainActivity.class).setup());
        String shown = "";
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (!stack.peek().get().isFinishing()) stack.peek().pause().stop();
                stack.push(Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
            }
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty() && !stack.peek().get().isFinishing()) stack.peek().restart().resume();
            }
            if (stack.isEmpty()) return;
            StringBuilder screen = new StringBuilder("== " + stack.peek().get().getClass().getSimpleName() + "\n");
            describe(stack.peek().get().getWindow().getDecorView(), screen);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) describe(dialog.getWindow().getDecorView(), screen.append("-- dialog\n"));
            if (!screen.toString().equals(shown)) System.out.print(shown = screen.toString());
        }
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && view.getId() == R.id.image_view) {
            CharSequence name = view.getContentDescription();
            out.append(name != null ? "[image " + name + "]\n" : "[no content]\n");
        } else if (view instanceof PlayerView && ((PlayerView) view).getPlayer().getCurrentMediaItem() != null) {
            out.append("[video ").append(((PlayerView) view).getPlayer().getCurrentMediaItem().localConfiguration.uri)
                    .append("]\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
