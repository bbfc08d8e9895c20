/*
 * Binds the three views of the recommendation_view layout, whose views are inflated directly into
 * a caller's parent that then acts as the binding's root. inflate attaches the layout to the
 * parent and calls bind on that parent. bind looks up the close button, the list and the timer
 * text in that order and returns a binding only if all three exist, otherwise throwing for the
 * first one absent.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.R;

public final class RecommendationViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView closeRecommendations;

  @NonNull
  public final RecyclerView recommendationList;

  @NonNull
  public final TextView timerText;

  private RecommendationViewBinding(@NonNull View rootView,
      @NonNull ImageView closeRecommendations, @NonNull RecyclerView recommendationList,
      @NonNull TextView timerText) {
    this.rootView = rootView;
    this.closeRecommendations = closeRecommendations;
    this.recommendationList = recommendationList;
    this.timerText = timerText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendationViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The non-null annotation is not enforced at runtime, so a null parent is rejected explicitly
    // before any inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent this inflate call attaches the views to it, which is why bind
    // receives the parent rather than a returned view.
    inflater.inflate(R.layout.recommendation_view, parent);
    return bind(parent);
  }

  @NonNull
  public static RecommendationViewBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out with its id for the error message.
    int id;
    // If recommendationList and timerText are both absent, the error names recommendationList,
    // since its lookup comes first.
    missingId: {
      id = R.id.closeRecommendations;
      ImageView closeRecommendations = ViewBindings.findChildViewById(rootView, id);
      if (closeRecommendations == null) {
        break missingId;
      }

      id = R.id.recommendationList;
      RecyclerView recommendationList = ViewBindings.findChildViewById(rootView, id);
      if (recommendationList == null) {
        break missingId;
      }

      id = R.id.timerText;
      TextView timerText = ViewBindings.findChildViewById(rootView, id);
      if (timerText == null) {
        break missingId;
      }

      return new RecommendationViewBinding(rootView, closeRecommendations, recommendationList,
          timerText);
    }
    // The message uses the full package:id/name resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
