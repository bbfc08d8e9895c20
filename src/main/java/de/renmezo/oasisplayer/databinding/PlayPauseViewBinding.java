/*
 * Binds the play_pause_view layout's loadingSpinner ProgressBar and playPauseButton ImageView.
 * inflate attaches the layout to a non-null parent and passes that parent to bind. bind checks
 * loadingSpinner first and then playPauseButton, throwing a NullPointerException that names the
 * first absent one.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.R;

public final class PlayPauseViewBinding implements ViewBinding {
  /**
   * The parent given to inflate, or the view given to bind; getRoot returns it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ProgressBar loadingSpinner;

  @NonNull
  public final ImageView playPauseButton;

  private PlayPauseViewBinding(@NonNull View rootView, @NonNull ProgressBar loadingSpinner,
      @NonNull ImageView playPauseButton) {
    this.rootView = rootView;
    this.loadingSpinner = loadingSpinner;
    this.playPauseButton = playPauseButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayPauseViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected here at runtime; the annotation does not do this.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    View root = inflater.inflate(R.layout.play_pause_view, parent);
    return bind(root);
  }

  @NonNull
  public static PlayPauseViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // If both views are missing, the break happens at loadingSpinner, so only that name is
    // reported.
    missingId: {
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

      return new PlayPauseViewBinding((View) rootView, loadingSpinner, playPauseButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
