/*
 * Binds the ad playback controls: a fullscreen button, a play/pause view, a progress bar and three
 * text labels. The layout is inflated into the caller's container, and that container becomes the
 * root, so the controls end up as its children next to whatever it already holds. bind requires
 * all six views, and the two custom control classes must be the types found at their ids.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.widget.control.FullscreenButton;
import de.renmezo.oasisplayer.widget.control.PlayPauseView;

public final class AdUiViewBinding implements ViewBinding {
  /**
   * The caller's container passed to inflate or bind, not a view created for this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FullscreenButton adFullscreenButton;

  @NonNull
  public final TextView adNumberInRollLabel;

  @NonNull
  public final TextView adPlayingLabel;

  @NonNull
  public final ProgressBar adProgress;

  @NonNull
  public final TextView adRemainingDurationLabel;

  @NonNull
  public final PlayPauseView playPauseView;

  private AdUiViewBinding(@NonNull View rootView, @NonNull FullscreenButton adFullscreenButton,
      @NonNull TextView adNumberInRollLabel, @NonNull TextView adPlayingLabel,
      @NonNull ProgressBar adProgress, @NonNull TextView adRemainingDurationLabel,
      @NonNull PlayPauseView playPauseView) {
    this.rootView = rootView;
    this.adFullscreenButton = adFullscreenButton;
    this.adNumberInRollLabel = adNumberInRollLabel;
    this.adPlayingLabel = adPlayingLabel;
    this.adProgress = adProgress;
    this.adRemainingDurationLabel = adRemainingDurationLabel;
    this.playPauseView = playPauseView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AdUiViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails fast with the message "parent"; there is nothing to inflate into without
    // one.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, which is why bind receives parent.
    inflater.inflate(R.layout.ad_ui_view, parent);
    return bind(parent);
  }

  @NonNull
  public static AdUiViewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Order is fullscreen button, number-in-roll label, playing label, progress, remaining label,
    // play/pause; if progress and play/pause are both missing, the message names adProgress.
    missingId: {
      id = R.id.adFullscreenButton;
      // The generic lookup casts to the declared type, so a view of another class at this id
      // throws ClassCastException here rather than the missing-id exception.
      FullscreenButton adFullscreenButton = ViewBindings.findChildViewById(rootView, id);
      if (adFullscreenButton == null) {
        break missingId;
      }

      id = R.id.adNumberInRollLabel;
      TextView adNumberInRollLabel = ViewBindings.findChildViewById(rootView, id);
      if (adNumberInRollLabel == null) {
        break missingId;
      }

      id = R.id.adPlayingLabel;
      TextView adPlayingLabel = ViewBindings.findChildViewById(rootView, id);
      if (adPlayingLabel == null) {
        break missingId;
      }

      id = R.id.adProgress;
      ProgressBar adProgress = ViewBindings.findChildViewById(rootView, id);
      if (adProgress == null) {
        break missingId;
      }

      id = R.id.adRemainingDurationLabel;
      TextView adRemainingDurationLabel = ViewBindings.findChildViewById(rootView, id);
      if (adRemainingDurationLabel == null) {
        break missingId;
      }

      id = R.id.playPauseView;
      PlayPauseView playPauseView = ViewBindings.findChildViewById(rootView, id);
      if (playPauseView == null) {
        break missingId;
      }

      return new AdUiViewBinding(rootView, adFullscreenButton, adNumberInRollLabel, adPlayingLabel,
          adProgress, adRemainingDurationLabel, playPauseView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
