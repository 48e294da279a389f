/*
 * Holds typed references to the seventeen views of the activity_pairing layout under its
 * ConstraintLayout root. inflate creates the layout and hands it to bind. bind resolves each id
 * under the root in a fixed order and stops with a NullPointerException naming the first one that
 * is absent. Only a fully resolved set reaches the private constructor, and callers use the public
 * fields and getRoot.
 */
package com.ixtelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtelor.R;

/**
 * ActivityPairingBinding — ViewBinding class para activity_pairing.xml
 */
public final class ActivityPairingBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Fields carry concrete widget types, and bind casts to these on assignment. Changing a view's
     * class in the layout therefore needs the same change here.
     */
    @NonNull public final Button     btnRetry;
    @NonNull public final LinearLayout codePanel;
    @NonNull public final TextView   conex;
    @NonNull public final TextView   footerText;
    @NonNull public final LinearLayout headerLayout;
    @NonNull public final LinearLayout instructionsPanel;
    @NonNull public final TextView   titulin;
    /**
     * topDivider and vDot are typed as plain View, so any widget with those ids satisfies the
     * binding.
     */
    @NonNull public final View       topDivider;
    @NonNull public final TextView   tvPairingCode;
    @NonNull public final TextView   tvPairingInstruction;
    @NonNull public final TextView   tvStatus;
    @NonNull public final TextView   tvStep1;
    @NonNull public final TextView   tvStep2;
    @NonNull public final TextView   tvStep3;
    @NonNull public final TextView   tvStep4;
    @NonNull public final TextView   tvStep5;
    @NonNull public final View       vDot;

    /**
     * Private, so the only way in is through bind after all seventeen lookups have succeeded.
     */
    private ActivityPairingBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull Button btnRetry,
            @NonNull LinearLayout codePanel,
            @NonNull TextView conex,
            @NonNull TextView footerText,
            @NonNull LinearLayout headerLayout,
            @NonNull LinearLayout instructionsPanel,
            @NonNull TextView titulin,
            @NonNull View topDivider,
            @NonNull TextView tvPairingCode,
            @NonNull TextView tvPairingInstruction,
            @NonNull TextView tvStatus,
            @NonNull TextView tvStep1,
            @NonNull TextView tvStep2,
            @NonNull TextView tvStep3,
            @NonNull TextView tvStep4,
            @NonNull TextView tvStep5,
            @NonNull View vDot) {
        this.rootView = rootView;
        this.btnRetry = btnRetry;
        this.codePanel = codePanel;
        this.conex = conex;
        this.footerText = footerText;
        this.headerLayout = headerLayout;
        this.instructionsPanel = instructionsPanel;
        this.titulin = titulin;
        this.topDivider = topDivider;
        this.tvPairingCode = tvPairingCode;
        this.tvPairingInstruction = tvPairingInstruction;
        this.tvStatus = tvStatus;
        this.tvStep1 = tvStep1;
        this.tvStep2 = tvStep2;
        this.tvStep3 = tvStep3;
        this.tvStep4 = tvStep4;
        this.tvStep5 = tvStep5;
        this.vDot = vDot;
    }

    /**
     * Returns the same ConstraintLayout object that bind received.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent and no attaching.
     */
    @NonNull
    public static ActivityPairingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating against parent with attach set to false lets the parent build the layout params
     * while the add stays explicit. attachToParent true requires a non-null parent, or addView
     * throws.
     */
    @NonNull
    public static ActivityPairingBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_pairing, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityPairingBinding bind(@NonNull View rootView) {
        // id is reassigned before every lookup so the failure message names the id that was
        // actually missing.
        int id;
        id = R.id.btn_retry;
        // The lookup searches beneath rootView; a null result means the layout has no view with
        // this id.
        Button btnRetry = ViewBindings.findChildViewById(rootView, id);
        if (btnRetry == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.codePanel;
        // The generic result is cast to LinearLayout on assignment. A view of another class under
        // this id throws ClassCastException instead of the NullPointerException below.
        LinearLayout codePanel = ViewBindings.findChildViewById(rootView, id);
        if (codePanel == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.conex;
        TextView conex = ViewBindings.findChildViewById(rootView, id);
        if (conex == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.footerText;
        TextView footerText = ViewBindings.findChildViewById(rootView, id);
        if (footerText == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.headerLayout;
        LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
        if (headerLayout == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.instructionsPanel;
        LinearLayout instructionsPanel = ViewBindings.findChildViewById(rootView, id);
        if (instructionsPanel == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.titulin;
        TextView titulin = ViewBindings.findChildViewById(rootView, id);
        if (titulin == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.topDivider;
        // Typed as View, so this lookup can fail only when the view is absent, never on its class.
        View topDivider = ViewBindings.findChildViewById(rootView, id);
        if (topDivider == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.tv_pairing_code;
        TextView tvPairingCode = ViewBindings.findChildViewById(rootView, id);
        if (tvPairingCode == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.tv_pairing_instruction;
        TextView tvPairingInstruction = ViewBindings.findChildViewById(rootView, id);
        if (tvPairingInstruction == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.tv_status;
        TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
        if (tvStatus == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        // The five step views are resolved in order from 1 to 5, and the first missing one stops
        // bind.
        id = R.id.tv_step_1;
        TextView tvStep1 = ViewBindings.findChildViewById(rootView, id);
        if (tvStep1 == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.tv_step_2;
        TextView tvStep2 = ViewBindings.findChildViewById(rootView, id);
        if (tvStep2 == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.tv_step_3;
        TextView tvStep3 = ViewBindings.findChildViewById(rootView, id);
        if (tvStep3 == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.tv_step_4;
        TextView tvStep4 = ViewBindings.findChildViewById(rootView, id);
        if (tvStep4 == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.tv_step_5;
        TextView tvStep5 = ViewBindings.findChildViewById(rootView, id);
        if (tvStep5 == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        id = R.id.v_dot;
        View vDot = ViewBindings.findChildViewById(rootView, id);
        if (vDot == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        // The root itself is cast to ConstraintLayout, so a layout with another root class fails
        // here even after every child was found.
        return new ActivityPairingBinding((ConstraintLayout) rootView, btnRetry, codePanel, conex, footerText, headerLayout, instructionsPanel, titulin, topDivider, tvPairingCode, tvPairingInstruction, tvStatus, tvStep1, tvStep2, tvStep3, tvStep4, tvStep5, vDot);
    }
}
