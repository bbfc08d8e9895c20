/*
 * Binds the eight views of the recommendation_item layout, whose root is a CardView, into public
 * final fields. The one-argument inflate delegates to the three-argument one, which creates the
 * layout detached, attaches it only on request and passes the new root to bind. bind searches the
 * root's descendants for each id in a fixed order, stops at the first one absent and throws with
 * that id's resource name. Only when all eight are present does it cast the root and return the
 * binding, so callers can rely on every field being non-null.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.R;

public final class RecommendationItemBinding implements ViewBinding {
  /**
   * Kept as CardView so getRoot returns the card type and callers need no cast.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView ageRestrictionTag;

  @NonNull
  public final TextView duration;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView playRecommendation;

  @NonNull
  public final ProgressBar playTimer;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView title;

  private RecommendationItemBinding(@NonNull CardView rootView,
      @NonNull TextView ageRestrictionTag, @NonNull TextView duration,
      @NonNull Guideline guideline, @NonNull ImageView playRecommendation,
      @NonNull ProgressBar playTimer, @NonNull TextView subtitle, @NonNull ImageView thumbnail,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.ageRestrictionTag = ageRestrictionTag;
    this.duration = duration;
    this.guideline = guideline;
    this.playRecommendation = playRecommendation;
    this.playTimer = playTimer;
    this.subtitle = subtitle;
    this.thumbnail = thumbnail;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendationItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching, leaving the caller to add the
    // root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecommendationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the item's own root; the parent, if
    // any, only supplies layout params.
    View root = inflater.inflate(R.layout.recommendation_item, parent, false);
    // A true flag with a null parent fails at addView, so callers that attach must pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecommendationItemBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id for the error message.
    int id;
    // Ids are checked alphabetically, from ageRestrictionTag to title; if duration and title are
    // both absent, the message names duration because that lookup runs first.
    missingId: {
      id = R.id.ageRestrictionTag;
      TextView ageRestrictionTag = ViewBindings.findChildViewById(rootView, id);
      if (ageRestrictionTag == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.playRecommendation;
      ImageView playRecommendation = ViewBindings.findChildViewById(rootView, id);
      if (playRecommendation == null) {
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

      // The CardView cast comes last, so a wrong root type only shows up as ClassCastException
      // once all eight children were found.
      return new RecommendationItemBinding((CardView) rootView, ageRestrictionTag, duration,
          guideline, playRecommendation, playTimer, subtitle, thumbnail, title);
    }
    // getResourceName turns the numeric id into its package:id/name form, so the message shows
    // which layout entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
