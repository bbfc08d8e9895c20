/*
 * Binds a countdown text view that is inflated straight into a caller's container, with that
 * container serving as the root.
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

public final class AdCountdownBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView adCountdownTime;

  private AdCountdownBinding(@NonNull View rootView, @NonNull TextView adCountdownTime) {
    this.rootView = rootView;
    this.adCountdownTime = adCountdownTime;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AdCountdownBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The layout has no root of its own, so inflation needs a parent; null fails here before
    // anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.ad_countdown, parent);
    // parent already holds the inflated views, so it is searched for adCountdownTime and is what
    // getRoot returns.
    return bind(parent);
  }

  @NonNull
  public static AdCountdownBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.adCountdownTime;
      TextView adCountdownTime = ViewBindings.findChildViewById(rootView, id);
      if (adCountdownTime == null) {
        break missingId;
      }

      return new AdCountdownBinding(rootView, adCountdownTime);
    }
    // Reached only when adCountdownTime is absent, since it is the single lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
