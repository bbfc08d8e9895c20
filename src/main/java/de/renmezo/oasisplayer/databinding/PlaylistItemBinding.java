/*
 * Gives typed access to the five views inside the playlist_item layout, whose root is a
 * PlaylistItemView. inflate creates the layout without attaching it, adds it to the parent only
 * when asked, and then binds the new root; bind also works on an already existing root of that
 * type. bind looks up detail, guideline, subtitle, thumbnail and title in that order and either
 * returns a complete binding or throws for the first id it does not find.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.oasisui.playlist.PlaylistItemView;

public final class PlaylistItemBinding implements ViewBinding {
  @NonNull
  private final PlaylistItemView rootView;

  @NonNull
  public final TextView detail;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView title;

  private PlaylistItemBinding(@NonNull PlaylistItemView rootView, @NonNull TextView detail,
      @NonNull Guideline guideline, @NonNull TextView subtitle, @NonNull ImageView thumbnail,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.detail = detail;
    this.guideline = guideline;
    this.subtitle = subtitle;
    this.thumbnail = thumbnail;
    this.title = title;
  }

  @Override
  @NonNull
  public PlaylistItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaylistItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no layout params come from a container; a list adapter would normally use
    // the three-argument form with its parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlaylistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root layout params suited to that
    // parent while still returning the item's own root.
    View root = inflater.inflate(R.layout.playlist_item, parent, false);
    // A null parent combined with true here fails at addView, so attaching needs a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaylistItemBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id for the error message.
    int id;
    // For example, with both subtitle and title absent, the subtitle lookup fails first and its
    // name is the one reported.
    missingId: {
      id = R.id.detail;
      TextView detail = ViewBindings.findChildViewById(rootView, id);
      if (detail == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only after every child lookup succeeded, so an absent child is reported
      // before a wrong root type would raise ClassCastException.
      return new PlaylistItemBinding((PlaylistItemView) rootView, detail, guideline, subtitle,
          thumbnail, title);
    }
    // Resolves the failing id to its package:id/name resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
