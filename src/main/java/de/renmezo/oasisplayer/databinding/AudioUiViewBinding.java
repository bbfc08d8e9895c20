/*
 * Binds the audio-mode controls: a fullscreen button, a play/pause view, a spacer and a title.
 * They are inflated into a caller's container, which then serves as the root. The same two custom
 * control classes appear as in the ad controls binding, with the same inflate-then-bind-parent
 * sequence.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.widget.control.FullscreenButton;
import de.renmezo.oasisplayer.widget.control.PlayPauseView;

public final class AudioUiViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FullscreenButton fullscreenButton;

  @NonNull
  public final PlayPauseView playPauseView;

  @NonNull
  public final Space seekbarSpacer;

  @NonNull
  public final TextView title;

  private AudioUiViewBinding(@NonNull View rootView, @NonNull FullscreenButton fullscreenButton,
      @NonNull PlayPauseView playPauseView, @NonNull Space seekbarSpacer,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.fullscreenButton = fullscreenButton;
    this.playPauseView = playPauseView;
    this.seekbarSpacer = seekbarSpacer;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioUiViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Required because the layout is added directly to parent; null stops here.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.audio_ui_view, parent);
    // Binding parent means getRoot returns the caller's container, and views that were already in
    // it are searched as well.
    return bind(parent);
  }

  @NonNull
  public static AudioUiViewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Order is fullscreenButton, playPauseView, seekbarSpacer, title; with only title missing the
    // message names title, and with seekbarSpacer also missing it names seekbarSpacer.
    missingId: {
      id = R.id.fullscreenButton;
      FullscreenButton fullscreenButton = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenButton == null) {
        break missingId;
      }

      id = R.id.playPauseView;
      PlayPauseView playPauseView = ViewBindings.findChildViewById(rootView, id);
      if (playPauseView == null) {
        break missingId;
      }

      id = R.id.seekbarSpacer;
      Space seekbarSpacer = ViewBindings.findChildViewById(rootView, id);
      if (seekbarSpacer == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new AudioUiViewBinding(rootView, fullscreenButton, playPauseView, seekbarSpacer, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
