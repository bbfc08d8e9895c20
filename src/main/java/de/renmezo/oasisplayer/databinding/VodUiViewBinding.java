/*
 * Binds the inflated vod_ui_view layout to typed fields. inflate attaches the layout to the given
 * parent and hands the root to bind. bind looks up each required child by id, then either builds
 * the binding or throws. The final fields are set once in the private constructor, so a built
 * binding never holds a missing view.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.oasisui.seekbar.SeekBarView;

/**
 * Typed references to the five views of vod_ui_view that VodUiView uses, all required and non-null
 * once bound.
 */
public final class VodUiViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView infoLabel;

  @NonNull
  public final ImageView leftButton;

  @NonNull
  public final ImageView rightButton;

  @NonNull
  public final SeekBarView seekBarView;

  private VodUiViewBinding(@NonNull View rootView, @NonNull ConstraintLayout container,
      @NonNull TextView infoLabel, @NonNull ImageView leftButton, @NonNull ImageView rightButton,
      @NonNull SeekBarView seekBarView) {
    this.rootView = rootView;
    this.container = container;
    this.infoLabel = infoLabel;
    this.leftButton = leftButton;
    this.rightButton = rightButton;
    this.seekBarView = seekBarView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static VodUiViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked at run time, because the annotation alone does not stop a null from being passed.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // vod_ui_view is a merge layout: its views go into parent, which is also the root.
    View root = inflater.inflate(R.layout.vod_ui_view, parent);
    // Throws NullPointerException here if any required id is missing under the parent.
    return bind(root);
  }

  @NonNull
  public static VodUiViewBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so the failure message can name the view that was missing.
    int id;
    // Each failed lookup breaks out of this labeled block. The lookups run in field order, so the
    // first missing view in that order is the one reported.
    missingId: {
      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.infoLabel;
      TextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
        break missingId;
      }

      id = R.id.leftButton;
      ImageView leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.rightButton;
      ImageView rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      id = R.id.seekBarView;
      SeekBarView seekBarView = ViewBindings.findChildViewById(rootView, id);
      if (seekBarView == null) {
        break missingId;
      }

      // Reached only when every lookup found its view.
      return new VodUiViewBinding((View) rootView, container, infoLabel, leftButton, rightButton,
          seekBarView);
    }
    // Turns the id into its full resource name, e.g. one ending in id/seekBarView, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
