/*
 * Holds typed references to the seven views of the player_view layout, so callers reach them as
 * fields instead of repeated findViewById calls. inflate adds the layout's views straight into a
 * caller's parent and then hands that parent to bind, so the parent becomes the binding's root.
 * bind can also be called on any existing view that already contains these views. It looks each id
 * up among the root's descendants in a fixed order and builds the binding only once all seven are
 * found; otherwise it throws, naming the first absent id.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.widget.video.OasisPlayerSurfaceView;

public final class PlayerViewBinding implements ViewBinding {
  /**
   * The view given to bind; after inflate this is the caller's parent, not a view created from the
   * layout.
   */
  @NonNull
  private final View rootView;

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

  @NonNull
  public final AspectRatioFrameLayout videoContainer;

  private PlayerViewBinding(@NonNull View rootView, @NonNull ImageView bottom,
      @NonNull ConstraintLayout cutinContainer, @NonNull ImageView left,
      @NonNull FrameLayout playerViewContentContainer, @NonNull FrameLayout subtitleContainer,
      @NonNull OasisPlayerSurfaceView surfaceView, @NonNull AspectRatioFrameLayout videoContainer) {
    this.rootView = rootView;
    this.bottom = bottom;
    this.cutinContainer = cutinContainer;
    this.left = left;
    this.playerViewContentContainer = playerViewContentContainer;
    this.subtitleContainer = subtitleContainer;
    this.surfaceView = surfaceView;
    this.videoContainer = videoContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parameter is only annotated non-null, so a null parent is rejected here with an explicit
    // message before inflation; without a parent there is nothing to attach the views to or to
    // bind against.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Two-argument inflate with a non-null parent attaches the inflated views to it, so bind below
    // finds them as descendants of the parent.
    inflater.inflate(R.layout.player_view, parent);
    return bind(parent);
  }

  @NonNull
  public static PlayerViewBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id for the error message.
    int id;
    // Lookups run in alphabetical id order, which decides the error message: if both left and
    // surface_view are absent, the message names left because its lookup comes first.
    missingId: {
      id = R.id.bottom;
      ImageView bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.cutinContainer;
      ConstraintLayout cutinContainer = ViewBindings.findChildViewById(rootView, id);
      if (cutinContainer == null) {
        break missingId;
      }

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

      id = R.id.video_container;
      AspectRatioFrameLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      return new PlayerViewBinding(rootView, bottom, cutinContainer, left,
          playerViewContentContainer, subtitleContainer, surfaceView, videoContainer);
    }
    // getResourceName gives the full resource name in package:id/name form, such as one ending in
    // id/video_container, so the exception tells which layout view is absent instead of showing a
    // bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
