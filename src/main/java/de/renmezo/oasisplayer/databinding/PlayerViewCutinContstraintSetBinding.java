/*
 * Binds the player_view_cutin_contstraint_set layout to typed fields; its root is a
 * ConstraintLayout that also serves as the cutin container. Both inflate overloads create the
 * layout detached, add it to a parent only when asked, and pass the created root to bind. bind
 * resolves the five remaining children below the root in a fixed order and throws on the first one
 * it cannot find, so a returned binding has every field set.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.widget.video.OasisPlayerSurfaceView;

public final class PlayerViewCutinContstraintSetBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout so getRoot can return the concrete layout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bottom;

  @NonNull
  public final ConstraintLayout cutinContainer;

  @NonNull
  public final ImageView left;

  @NonNull
  public final FrameLayout playerViewContentContainer;

  @NonNull
  public final FrameLayout subtitleContainer;

  @NonNull
  public final OasisPlayerSurfaceView surfaceView;

  private PlayerViewCutinContstraintSetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bottom, @NonNull ConstraintLayout cutinContainer, @NonNull ImageView left,
      @NonNull FrameLayout playerViewContentContainer, @NonNull FrameLayout subtitleContainer,
      @NonNull OasisPlayerSurfaceView surfaceView) {
    this.rootView = rootView;
    this.bottom = bottom;
    this.cutinContainer = cutinContainer;
    this.left = left;
    this.playerViewContentContainer = playerViewContentContainer;
    this.subtitleContainer = subtitleContainer;
    this.surfaceView = surfaceView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerViewCutinContstraintSetBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the created root gets no layout params derived
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerViewCutinContstraintSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout params from it; attaching is
    // left to addView below, so root is the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.player_view_cutin_contstraint_set, parent, false);
    // attachToParent set to true requires a non-null parent, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerViewCutinContstraintSetBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.bottom;
      ImageView bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      // The root itself is the cutin container. findChildViewById searches only below the root, so
      // this view is taken by cast rather than looked up. A root that is not a ConstraintLayout
      // raises ClassCastException here, but only after bottom was found.
      ConstraintLayout cutinContainer = (ConstraintLayout) rootView;

      id = R.id.left;
      ImageView left = ViewBindings.findChildViewById(rootView, id);
      if (left == null) {
        break missingId;
      }

      id = R.id.player_view_content_container;
      FrameLayout playerViewContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerViewContentContainer == null) {
        break missingId;
      }

      id = R.id.subtitle_container;
      FrameLayout subtitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (subtitleContainer == null) {
        break missingId;
      }

      id = R.id.surface_view;
      OasisPlayerSurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      // The same cast root is passed twice, once as the root and once as cutinContainer, so both
      // fields refer to one object.
      return new PlayerViewCutinContstraintSetBinding((ConstraintLayout) rootView, bottom,
          cutinContainer, left, playerViewContentContainer, subtitleContainer, surfaceView);
    }
    // The message carries the full resource name, for example one ending in id/surface_view when
    // that lookup was the first to fail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
