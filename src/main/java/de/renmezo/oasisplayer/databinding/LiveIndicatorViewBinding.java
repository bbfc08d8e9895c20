/*
 * Binds the live_indicator_view layout's icon and two text views to final fields, either after
 * inflating into a parent or by wrapping an existing view. bind looks up liveIcon, liveLabel and
 * timeshift in that order and throws a NullPointerException naming the first one it does not find,
 * so a returned binding always has all three.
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

import de.renmezo.oasisplayer.R;

public final class LiveIndicatorViewBinding implements ViewBinding {
  /**
   * Whatever view bind received; inflate passes the parent, since attaching the layout returns it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView liveIcon;

  @NonNull
  public final TextView liveLabel;

  @NonNull
  public final TextView timeshift;

  private LiveIndicatorViewBinding(@NonNull View rootView, @NonNull ImageView liveIcon,
      @NonNull TextView liveLabel, @NonNull TextView timeshift) {
    this.rootView = rootView;
    this.liveIcon = liveIcon;
    this.liveLabel = liveLabel;
    this.timeshift = timeshift;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveIndicatorViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Guards against null at runtime, which the annotation alone does not do.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    View root = inflater.inflate(R.layout.live_indicator_view, parent);
    return bind(root);
  }

  @NonNull
  public static LiveIndicatorViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // A break skips the constructor call; if only timeshift is missing, id is R.id.timeshift when
    // control reaches the message.
    missingId: {
      id = R.id.liveIcon;
      ImageView liveIcon = ViewBindings.findChildViewById(rootView, id);
      if (liveIcon == null) {
        break missingId;
      }

      id = R.id.liveLabel;
      TextView liveLabel = ViewBindings.findChildViewById(rootView, id);
      if (liveLabel == null) {
        break missingId;
      }

      id = R.id.timeshift;
      TextView timeshift = ViewBindings.findChildViewById(rootView, id);
      if (timeshift == null) {
        break missingId;
      }

      return new LiveIndicatorViewBinding((View) rootView, liveIcon, liveLabel, timeshift);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
