/*
 * Binds the seven views of the teaser_item layout, whose root is a MaterialCardView, into typed
 * fields. The one-argument inflate passes no parent and no attaching to the three-argument form,
 * which inflates detached, adds the root to the parent only on request and then binds it. bind
 * resolves each child id below the root in a fixed order, throws naming the first one it cannot
 * find, and casts the root to MaterialCardView only after all lookups succeed.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import de.renmezo.oasisplayer.R;

public final class TeaserItemBinding implements ViewBinding {
  /**
   * Typed as MaterialCardView so getRoot returns the card type directly.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView detail;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final ProgressBar playTimer;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView title;

  private TeaserItemBinding(@NonNull MaterialCardView rootView, @NonNull TextView detail,
      @NonNull Guideline guideline, @NonNull ImageView playIcon, @NonNull ProgressBar playTimer,
      @NonNull TextView subtitle, @NonNull ImageView thumbnail, @NonNull TextView title) {
    this.rootView = rootView;
    this.detail = detail;
    this.guideline = guideline;
    this.playIcon = playIcon;
    this.playTimer = playTimer;
    this.subtitle = subtitle;
    this.thumbnail = thumbnail;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TeaserItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attaching; the root then has no layout
    // params taken from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeaserItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by addView below, so root
    // stays the card rather than the parent.
    View root = inflater.inflate(R.layout.teaser_item, parent, false);
    // When true, parent must be non-null, because addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeaserItemBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id for the error message.
    int id;
    // Checked from detail to title in alphabetical order; if playIcon and thumbnail are both
    // absent, the error names playIcon.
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

      id = R.id.playIcon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.playTimer;
      ProgressBar playTimer = ViewBindings.findChildViewById(rootView, id);
      if (playTimer == null) {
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

      // A root of another type raises ClassCastException here, only after all seven children were
      // found.
      return new TeaserItemBinding((MaterialCardView) rootView, detail, guideline, playIcon,
          playTimer, subtitle, thumbnail, title);
    }
    // The message gives the full resource name of the first id that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
