/*
 * Holds typed references to the views of the activity_admin layout, whose root must be a
 * ScrollView. inflate creates the layout and passes it to bind. bind finds each required view by
 * id beneath the root and fails fast with a NullPointerException naming the first missing id.
 * Callers reach the views through the public fields and the root through getRoot.
 */
package com.ixtelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtelor.R;

/**
 * ActivityAdminBinding — ViewBinding class para activity_admin.xml
 */
public final class ActivityAdminBinding implements ViewBinding {

    @NonNull
    private final ScrollView rootView;

    /**
     * All seven are non-null once bind returns, because bind throws instead of building a binding
     * with a gap.
     */
    @NonNull public final Button   btnChangePin;
    @NonNull public final Button   btnClearCache;
    @NonNull public final Button   btnExitAdmin;
    @NonNull public final Button   btnReconnect;
    @NonNull public final Button   btnResetPairing;
    @NonNull public final Button   btnRestart;
    @NonNull public final TextView tvDeviceInfo;

    /**
     * Private, so instances come only from bind, which has already checked every view.
     */
    private ActivityAdminBinding(
            @NonNull ScrollView rootView,
            @NonNull Button btnChangePin,
            @NonNull Button btnClearCache,
            @NonNull Button btnExitAdmin,
            @NonNull Button btnReconnect,
            @NonNull Button btnResetPairing,
            @NonNull Button btnRestart,
            @NonNull TextView tvDeviceInfo) {
        this.rootView = rootView;
        this.btnChangePin = btnChangePin;
        this.btnClearCache = btnClearCache;
        this.btnExitAdmin = btnExitAdmin;
        this.btnReconnect = btnReconnect;
        this.btnResetPairing = btnResetPairing;
        this.btnRestart = btnRestart;
        this.tvDeviceInfo = tvDeviceInfo;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Passes no parent, so the root gets no layout params from a container.
     */
    @NonNull
    public static ActivityAdminBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is inflated with attach set to false and added by hand afterwards, so the parent
     * only supplies layout params. Passing true with a null parent throws a NullPointerException
     * at addView.
     */
    @NonNull
    public static ActivityAdminBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_admin, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityAdminBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup so the error message can name whichever id was
        // missing.
        int id;
        id = R.id.btn_change_pin;
        // findChildViewById searches the root's descendants, and the result is cast to Button on
        // assignment. A view of another type under this id therefore throws ClassCastException.
        Button btnChangePin = ViewBindings.findChildViewById(rootView, id);
        if (btnChangePin == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.btn_clear_cache;
        Button btnClearCache = ViewBindings.findChildViewById(rootView, id);
        if (btnClearCache == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.btn_exit_admin;
        Button btnExitAdmin = ViewBindings.findChildViewById(rootView, id);
        if (btnExitAdmin == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.btn_reconnect;
        Button btnReconnect = ViewBindings.findChildViewById(rootView, id);
        if (btnReconnect == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.btn_reset_pairing;
        Button btnResetPairing = ViewBindings.findChildViewById(rootView, id);
        if (btnResetPairing == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.btn_restart;
        Button btnRestart = ViewBindings.findChildViewById(rootView, id);
        if (btnRestart == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.tv_device_info;
        TextView tvDeviceInfo = ViewBindings.findChildViewById(rootView, id);
        if (tvDeviceInfo == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        // The cast requires the layout's root to be a ScrollView; any other root throws
        // ClassCastException here.
        return new ActivityAdminBinding((ScrollView) rootView, btnChangePin, btnClearCache, btnExitAdmin, btnReconnect, btnResetPairing, btnRestart, tvDeviceInfo);
    }
}
