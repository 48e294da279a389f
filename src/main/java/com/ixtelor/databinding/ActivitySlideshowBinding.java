/*
 * Holds typed references to the four views of the activity_slideshow layout beneath a FrameLayout
 * root. inflate creates the layout and hands it to bind. bind resolves each id under the root and
 * throws a NullPointerException naming the first absent one, so a returned binding has all four
 * fields set.
 */
package com.ixtelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtelor.R;

/**
 * ActivitySlideshowBinding — ViewBinding class para activity_slideshow.xml
 */
public final class ActivitySlideshowBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    /**
     * cornerHotspot and touchBlocker are typed as plain View, so bind checks only that they are
     * present, not their class.
     */
    @NonNull public final View       cornerHotspot;
    @NonNull public final ImageView  imageView;
    /**
     * PlayerView comes from the media3 UI library, so the layout must declare that class under
     * player_view for the cast in bind to pass.
     */
    @NonNull public final PlayerView playerView;
    @NonNull public final View       touchBlocker;

    private ActivitySlideshowBinding(
            @NonNull FrameLayout rootView,
            @NonNull View cornerHotspot,
            @NonNull ImageView imageView,
            @NonNull PlayerView playerView,
            @NonNull View touchBlocker) {
        this.rootView = rootView;
        this.cornerHotspot = cornerHotspot;
        this.imageView = imageView;
        this.playerView = playerView;
        this.touchBlocker = touchBlocker;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySlideshowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true needs a non-null parent, because the view is added with addView after
     * inflating against it.
     */
    @NonNull
    public static ActivitySlideshowBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_slideshow, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivitySlideshowBinding bind(@NonNull View rootView) {
        // id holds the id being looked up so the exception can report its resource name.
        int id;
        id = R.id.corner_hotspot;
        View cornerHotspot = ViewBindings.findChildViewById(rootView, id);
        if (cornerHotspot == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.image_view;
        ImageView imageView = ViewBindings.findChildViewById(rootView, id);
        if (imageView == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.player_view;
        PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
        if (playerView == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.touch_blocker;
        View touchBlocker = ViewBindings.findChildViewById(rootView, id);
        if (touchBlocker == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        // The root is cast to FrameLayout, so the layout's top element must be one.
        return new ActivitySlideshowBinding((FrameLayout) rootView, cornerHotspot, imageView, playerView, touchBlocker);
    }
}
