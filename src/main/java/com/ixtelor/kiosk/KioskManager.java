package com.ixtelor.kiosk;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import java.util.Collections;

public class KioskManager {

    private final Activity activity;
    private boolean gestureListenerAdded = false;

    public KioskManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Every step here acts on the activity's window, so it must run after the window exists.
     */
    public void enterKioskMode() {
        // 1. Keep the screen on and let the window extend outside the screen limits
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        );

        // WindowInsetsController exists only from Android 11, so older devices use the deprecated
        // visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 2. Hide status bar & nav bar in kiosk mode (bars only show transiently on swipe)
            WindowInsetsController controller = activity.getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.systemBars());
                controller.setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                );
            }
        } else {
            // Legacy fallback for Android < 11 — sticky immersive
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
            // The flags are cleared when the user brings the bars back, so re-entering kiosk mode
            // once fullscreen drops hides them again.
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    enterKioskMode();
                }
            });
        }

        // 3. Exclude the whole screen from system gestures
        View decorView = activity.getWindow().getDecorView();
        // The rect is rebuilt on every layout pass because the width and height are zero until the
        // view is measured and change on rotation. One listener serves every later call.
        if (gestureListenerAdded) return;
        gestureListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            decorView.setSystemGestureExclusionRects(
                    Collections.singletonList(new Rect(0, 0, decorView.getWidth(), decorView.getHeight()))
            );
        });
    }
}
