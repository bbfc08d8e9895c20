/*
 * Binds a layout that is nothing but a RecyclerView, exposing it as both the root and menuList;
 * the sheet and window menu bindings call bind on an included view of this layout.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import de.renmezo.oasisplayer.R;

public final class ActionMenuLayoutBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView menuList;

  private ActionMenuLayoutBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView menuList) {
    this.rootView = rootView;
    this.menuList = menuList;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionMenuLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionMenuLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.action_menu_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionMenuLayoutBinding bind(@NonNull View rootView) {
    // Without this check a null view would pass both casts and yield a binding whose fields are
    // null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // menuList and rootView are the same object; a root that is not a RecyclerView fails this cast
    // with ClassCastException.
    RecyclerView menuList = (RecyclerView) rootView;

    return new ActionMenuLayoutBinding((RecyclerView) rootView, menuList);
  }
}
