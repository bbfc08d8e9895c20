/*
 * Binds a bottom container that is inflated straight into the caller's container: a card, a
 * collapse button and an inner LinearLayout, with the caller's container as root.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import de.renmezo.oasisplayer.R;

public final class BottomContainerViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final AppCompatImageButton collapseButton;

  @NonNull
  public final LinearLayout container;

  private BottomContainerViewBinding(@NonNull View rootView, @NonNull MaterialCardView cardView,
      @NonNull AppCompatImageButton collapseButton, @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.collapseButton = collapseButton;
    this.container = container;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomContainerViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here by name, since inflation attaches to it and it becomes the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.bottom_container_view, parent);
    return bind(parent);
  }

  @NonNull
  public static BottomContainerViewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Resource ids here use underscores while fields use camel case, so the missing-id message
      // shows a resource name ending in card_view, not cardView.
      id = R.id.card_view;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.collapse_button;
      AppCompatImageButton collapseButton = ViewBindings.findChildViewById(rootView, id);
      if (collapseButton == null) {
        break missingId;
      }

      // Checked last; if container is the only view absent, the card and collapse button lookups
      // succeed and are then discarded when the exception is thrown.
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      return new BottomContainerViewBinding(rootView, cardView, collapseButton, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
