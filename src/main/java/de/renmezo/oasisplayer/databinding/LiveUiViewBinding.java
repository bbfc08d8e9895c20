/*
 * Collects the nine required views of the live_ui_view layout. These include the project's own
 * DisclaimerView, FullscreenButton, LiveIndicatorView and PlayPauseView widgets, plus a
 * ConstraintLayout, an ImageButton, two TextViews and a Space. inflate attaches the layout to a
 * non-null parent and binds against that parent. bind resolves all nine IDs one after another and
 * throws a NullPointerException with the resource name of the first absent view. A returned
 * binding therefore has every field set, and the final fields keep pointing at the same views for
 * its lifetime.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.oasisui.disclaimer.DisclaimerView;
import de.renmezo.oasisplayer.widget.control.FullscreenButton;
import de.renmezo.oasisplayer.widget.control.LiveIndicatorView;
import de.renmezo.oasisplayer.widget.control.PlayPauseView;

public final class LiveUiViewBinding implements ViewBinding {
  /**
   * The root used for all lookups; after inflate it is the parent, so getRoot returns that parent
   * rather than a view created from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final DisclaimerView ageRestriction;

  @NonNull
  public final ImageButton backToLiveButton;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FullscreenButton fullscreenButton;

  @NonNull
  public final TextView infoLabel;

  @NonNull
  public final LiveIndicatorView liveIndicator;

  @NonNull
  public final PlayPauseView playPauseView;

  @NonNull
  public final Space progressPlaceholder;

  @NonNull
  public final TextView videoTitle;

  private LiveUiViewBinding(@NonNull View rootView, @NonNull DisclaimerView ageRestriction,
      @NonNull ImageButton backToLiveButton, @NonNull ConstraintLayout container,
      @NonNull FullscreenButton fullscreenButton, @NonNull TextView infoLabel,
      @NonNull LiveIndicatorView liveIndicator, @NonNull PlayPauseView playPauseView,
      @NonNull Space progressPlaceholder, @NonNull TextView videoTitle) {
    this.rootView = rootView;
    this.ageRestriction = ageRestriction;
    this.backToLiveButton = backToLiveButton;
    this.container = container;
    this.fullscreenButton = fullscreenButton;
    this.infoLabel = infoLabel;
    this.liveIndicator = liveIndicator;
    this.playPauseView = playPauseView;
    this.progressPlaceholder = progressPlaceholder;
    this.videoTitle = videoTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveUiViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // An explicit runtime null check, since the annotation does not enforce one.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    View root = inflater.inflate(R.layout.live_ui_view, parent);
    return bind(root);
  }

  @NonNull
  public static LiveUiViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Lookups run in field order from ageRestriction to videoTitle; if infoLabel and videoTitle
    // are both absent, the break at infoLabel means the message names infoLabel only.
    missingId: {
      id = R.id.ageRestriction;
      DisclaimerView ageRestriction = ViewBindings.findChildViewById(rootView, id);
      if (ageRestriction == null) {
        break missingId;
      }

      id = R.id.backToLiveButton;
      ImageButton backToLiveButton = ViewBindings.findChildViewById(rootView, id);
      if (backToLiveButton == null) {
        break missingId;
      }

      id = R.id.container;
      // A view of another class under this ID is not reported as missing; the assignment to
      // ConstraintLayout throws a ClassCastException instead.
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.fullscreenButton;
      FullscreenButton fullscreenButton = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenButton == null) {
        break missingId;
      }

      id = R.id.infoLabel;
      TextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
        break missingId;
      }

      id = R.id.liveIndicator;
      LiveIndicatorView liveIndicator = ViewBindings.findChildViewById(rootView, id);
      if (liveIndicator == null) {
        break missingId;
      }

      id = R.id.playPauseView;
      PlayPauseView playPauseView = ViewBindings.findChildViewById(rootView, id);
      if (playPauseView == null) {
        break missingId;
      }

      id = R.id.progressPlaceholder;
      Space progressPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (progressPlaceholder == null) {
        break missingId;
      }

      id = R.id.videoTitle;
      TextView videoTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoTitle == null) {
        break missingId;
      }

      return new LiveUiViewBinding((View) rootView, ageRestriction, backToLiveButton, container,
          fullscreenButton, infoLabel, liveIndicator, playPauseView, progressPlaceholder,
          videoTitle);
    }
    // Reached only by a break; id then holds the ID of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
