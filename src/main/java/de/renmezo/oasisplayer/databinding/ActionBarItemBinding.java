/*
 * Binds a layout whose root is a single ImageView, exposed through getRoot, with no child lookups.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.renmezo.oasisplayer.R;

public final class ActionBarItemBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private ActionBarItemBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionBarItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionBarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false so parent only supplies layout parameters; attaching is done by addView
    // below, and a null parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.action_bar_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionBarItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type fails this cast with ClassCastException.
    return new ActionBarItemBinding((ImageView) rootView);
  }
}
