/*
 * Gives typed access to the seven required views of the mini_controls_view layout: a
 * ConstraintLayout Barrier, two ProgressBars, two ImageViews and two TextViews. inflate attaches
 * the layout to a non-null parent and passes that parent to bind. bind looks up each ID in turn
 * and throws a NullPointerException naming the first absent view. No view is optional here, so
 * every field of a returned binding is non-null.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.R;

public final class MiniControlsViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * A Barrier is a ConstraintLayout helper rather than visible content, yet it must still be found
   * under the root for bind to succeed.
   */
  @NonNull
  public final Barrier controlsBarrier;

  @NonNull
  public final ProgressBar loadingSpinner;

  @NonNull
  public final ImageView playPauseButton;

  /**
   * A second ProgressBar, separate from loadingSpinner; the two are found by different IDs.
   */
  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ImageView stopButton;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private MiniControlsViewBinding(@NonNull View rootView, @NonNull Barrier controlsBarrier,
      @NonNull ProgressBar loadingSpinner, @NonNull ImageView playPauseButton,
      @NonNull ProgressBar progress, @NonNull ImageView stopButton, @NonNull TextView subtitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.controlsBarrier = controlsBarrier;
    this.loadingSpinner = loadingSpinner;
    this.playPauseButton = playPauseButton;
    this.progress = progress;
    this.stopButton = stopButton;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MiniControlsViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // An explicit runtime check, since the annotation alone lets null through.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    View root = inflater.inflate(R.layout.mini_controls_view, parent);
    return bind(root);
  }

  @NonNull
  public static MiniControlsViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Lookups follow field order, controlsBarrier first and title last; with only title absent,
    // all six earlier lookups succeed before the break leaves id = R.id.title.
    missingId: {
      id = R.id.controlsBarrier;
      Barrier controlsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (controlsBarrier == null) {
        break missingId;
      }

      id = R.id.loadingSpinner;
      ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.playPauseButton;
      ImageView playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.stopButton;
      ImageView stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new MiniControlsViewBinding((View) rootView, controlsBarrier, loadingSpinner,
          playPauseButton, progress, stopButton, subtitle, title);
    }
    // Converts the stored id into its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
