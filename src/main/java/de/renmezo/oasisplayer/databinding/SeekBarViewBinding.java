/*
 * Binds the seek bar controls of the seek_bar_view layout: a fullscreen button, a marker seek bar
 * and three text views. inflate adds the layout's views straight into the given parent and binds
 * against that parent, so getRoot returns the caller's own container. bind can also be pointed at
 * any view that already holds these children. It checks the five ids in a fixed order and throws
 * for the first absent one, so a returned binding has no null fields.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.widget.control.FullscreenButton;
import de.renmezo.oasisplayer.widget.control.MarkerSeekBar;

public final class SeekBarViewBinding implements ViewBinding {
  /**
   * Refers to the container bind was called on; after inflate this is the parent passed in, not a
   * view created from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FullscreenButton fullscreenButton;

  @NonNull
  public final MarkerSeekBar seekbar;

  @NonNull
  public final TextView videoDurationText;

  @NonNull
  public final TextView videoPositionText;

  @NonNull
  public final TextView videoTitle;

  private SeekBarViewBinding(@NonNull View rootView, @NonNull FullscreenButton fullscreenButton,
      @NonNull MarkerSeekBar seekbar, @NonNull TextView videoDurationText,
      @NonNull TextView videoPositionText, @NonNull TextView videoTitle) {
    this.rootView = rootView;
    this.fullscreenButton = fullscreenButton;
    this.seekbar = seekbar;
    this.videoDurationText = videoDurationText;
    this.videoPositionText = videoPositionText;
    this.videoTitle = videoTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SeekBarViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected here with the message "parent", since the layout's views are added
    // to it and it becomes the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Because the parent is non-null, this call attaches the inflated views to it; they are then
    // found through the parent in bind.
    inflater.inflate(R.layout.seek_bar_view, parent);
    return bind(parent);
  }

  @NonNull
  public static SeekBarViewBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id for the error message.
    int id;
    // Lookup order is alphabetical: with videoDurationText and videoTitle both absent,
    // videoDurationText is the one reported.
    missingId: {
      id = R.id.fullscreenButton;
      FullscreenButton fullscreenButton = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenButton == null) {
        break missingId;
      }

      id = R.id.seekbar;
      MarkerSeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.videoDurationText;
      TextView videoDurationText = ViewBindings.findChildViewById(rootView, id);
      if (videoDurationText == null) {
        break missingId;
      }

      id = R.id.videoPositionText;
      TextView videoPositionText = ViewBindings.findChildViewById(rootView, id);
      if (videoPositionText == null) {
        break missingId;
      }

      id = R.id.videoTitle;
      TextView videoTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoTitle == null) {
        break missingId;
      }

      return new SeekBarViewBinding(rootView, fullscreenButton, seekbar, videoDurationText,
          videoPositionText, videoTitle);
    }
    // getResourceName resolves the failing id into package:id/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
