/*
 * Runs in ticks of 100 ms until the deadline: each tick advances the looper, brings in every newly
 * started activity, pops finished ones, acts on at most one new input line and prints a snapshot
 * if it differs from the last one. Launches are handled before finishes in each tick, so an
 * activity that starts another and finishes in the same tick is covered first and then removed.
 * Input and the snapshot both look at the showing dialog when there is one.
 */
package com.ixtelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Runs the app in Robolectric, its host here: not a test. It does the host's part only: builds
 * MainActivity and each activity it starts, resumes the one below when the top one finishes, keeps
 * the main looper going in real time for -Dapp.seconds (default 600) and prints the screen (the
 * activity and its visible text, the image or video shown) whenever it changes. It takes a person's
 * input as lines appended to the file -Dapp.input (default target/app-input.txt):
 * "click ID-or-TEXT", "longpress ID", "type TEXT..." (fills the showing dialog's fields in turn).
 * Start: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * The top is the activity on screen; controllers are kept so that lifecycle steps can be
     * driven on each one.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        // app.seconds is converted to milliseconds; the default of 600 gives 600000 ms.
        long end = System.currentTimeMillis() + 1000 * Long.getLong("app.seconds", 600);
        stack.push(Robolectric.buildActivity(MainActivity.class).setup());
        String shown = "";
        File input = new File(System.getProperty("app.input", "target/app-input.txt"));
        // The input file is emptied at the start so lines from an earlier run are not replayed;
        // done counts the lines already acted on.
        Files.write(input.toPath(), new byte[0]);
        int done = 0;
        while (System.currentTimeMillis() < end) {
            // Sleeping in real time and then advancing the looper by the same 100 ms keeps timers
            // such as the slideshow interval close to wall-clock time.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // The covered activity gets pause and stop, so SlideshowActivity sets its stopped
                // flag just as it does on a device.
                if (!stack.peek().get().isFinishing()) stack.peek().pause().stop();
                stack.push(Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
            }
            // Restarting and resuming the activity uncovered by a pop fires onResume, which is how
            // the slideshow moves on after the YouTube screen.
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty() && !stack.peek().get().isFinishing()) stack.peek().restart().resume();
            }
            if (stack.isEmpty()) return;
            Dialog dialog = ShadowDialog.getLatestDialog();
            View top = (dialog != null && dialog.isShowing() ? dialog.getWindow() : stack.peek().get().getWindow())
                    .getDecorView();
            List<String> lines = Files.readAllLines(input.toPath());
            // One line per tick; an empty line splits to a single empty word and matches nothing.
            if (done < lines.size()) act(top, lines.get(done++).trim().split("\\s+"));
            StringBuilder screen = new StringBuilder("== " + stack.peek().get().getClass().getSimpleName() + "\n");
            describe(stack.peek().get().getWindow().getDecorView(), screen);
            if (dialog != null && dialog.isShowing()) describe(dialog.getWindow().getDecorView(), screen.append("-- dialog\n"));
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null) screen.append("-- toast ").append(toast).append('\n');
            if (!screen.toString().equals(shown)) System.out.print(shown = screen.toString());
        }
    }

    /**
     * The target is the last word, taken as an id name; for click it may also be a button's exact
     * text, so button text with spaces cannot match. Only the first matching view is clicked or
     * long-pressed.
     */
    private static void act(View top, String[] words) {
        System.out.println("> " + String.join(" ", words));
        int id = top.getResources().getIdentifier(words[words.length - 1], "id", "com.ixtelor");
        List<View> found = new ArrayList<>();
        find(top, found);
        int typed = 1;
        for (View view : found) {
            if (words[0].equals("type")) {
                // Each word after type goes into the next EditText in tree order, so a single
                // field cannot receive text with spaces.
                if (view instanceof EditText && typed < words.length) ((EditText) view).setText(words[typed++]);
            } else if (id != 0 && view.getId() == id || words[0].equals("click") && view instanceof Button
                    && ((Button) view).getText().toString().equals(words[words.length - 1])) {
                if (words[0].equals("longpress")) view.performLongClick(); else view.performClick();
                return;
            }
        }
    }

    /**
     * Pre-order walk, so the root comes first and parents come before their children.
     */
    private static void find(View view, List<View> found) {
        found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /**
     * Invisible or gone subtrees are skipped. Buttons print their text through the TextView
     * branch, and the slideshow image prints its description, or [no content] when
     * SlideshowActivity has cleared it.
     */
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
