/*
 * Binds the thumbnail_image_view layout, whose views are inflated into a caller's parent that then
 * becomes the binding's root. inflate attaches the layout to the parent and calls bind on it. bind
 * finds the card, the image and the timestamp text below that root in that order and throws naming
 * the first one absent.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import de.renmezo.oasisplayer.R;

public final class ThumbnailImageViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView timestamp;

  private ThumbnailImageViewBinding(@NonNull View rootView, @NonNull MaterialCardView cardView,
      @NonNull ImageView image, @NonNull TextView timestamp) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.image = image;
    this.timestamp = timestamp;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ThumbnailImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected with an explicit message, because the views are attached to it and
    // it serves as the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the inflated views to the parent, so bind below searches the parent for them.
    inflater.inflate(R.layout.thumbnail_image_view, parent);
    return bind(parent);
  }

  @NonNull
  public static ThumbnailImageViewBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id for the error message.
    int id;
    // The card is itself a child found by id, unlike the root; if image and timestamp are both
    // absent, image is reported first.
    missingId: {
      id = R.id.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.timestamp;
      TextView timestamp = ViewBindings.findChildViewById(rootView, id);
      if (timestamp == null) {
        break missingId;
      }

      // The root stored here is the view bind was given, which after inflate is the caller's
      // parent.
      return new ThumbnailImageViewBinding(rootView, cardView, image, timestamp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
