/*
 * Binds the activity_expanded_controls layout, keeping its FrameLayout root and the required
 * OasisControlsView child. Both inflate overloads end in bind, which looks the child up by id and
 * throws a NullPointerException naming the resource when it is absent.
 */
package de.renmezo.oasisplayer.cast.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.cast.R;
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView;

public final class ActivityExpandedControlsBinding implements ViewBinding {
    public final OasisControlsView expandedControls;
    private final FrameLayout rootView;

    private ActivityExpandedControlsBinding(FrameLayout rootView, OasisControlsView expandedControls) {
        this.rootView = rootView;
        this.expandedControls = expandedControls;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static ActivityExpandedControlsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityExpandedControlsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets it supply layout params; the root is
        // added below only on request, so parent must then be non-null.
        View root = inflater.inflate(R.layout.activity_expanded_controls, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityExpandedControlsBinding bind(View rootView) {
        OasisControlsView expandedControls = (OasisControlsView) ViewBindings.findChildViewById(rootView, R.id.expandedControls);
        if (expandedControls == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.expandedControls)));
        }
        // The root is cast to FrameLayout, so a different root type fails here with a
        // ClassCastException.
        return new ActivityExpandedControlsBinding((FrameLayout) rootView, expandedControls);
    }
}
