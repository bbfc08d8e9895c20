/*
 * Binds a LinearLayout-rooted sheet that contains two included layouts, a menu list and a header,
 * and exposes each as its own nested binding. bind finds each included view by id and hands it to
 * that layout's bind. A failure can therefore come from this class, when an included view is
 * missing, or from the nested class, when a view inside the header is missing or the menu view is
 * not a RecyclerView.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.R;

public final class ActionMenuBottomSheetLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ActionMenuLayoutBinding actionMenu;

  @NonNull
  public final ActionMenuHeaderBinding header;

  private ActionMenuBottomSheetLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ActionMenuLayoutBinding actionMenu, @NonNull ActionMenuHeaderBinding header) {
    this.rootView = rootView;
    this.actionMenu = actionMenu;
    this.header = header;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionMenuBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionMenuBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater does not attach; addView does that only when asked, and
    // attachToParent true then needs a non-null parent.
    View root = inflater.inflate(R.layout.action_menu_bottom_sheet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionMenuBottomSheetLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.action_menu;
      View actionMenu = ViewBindings.findChildViewById(rootView, id);
      if (actionMenu == null) {
        break missingId;
      }
      // The nested bind casts this view to RecyclerView, so a wrong type throws ClassCastException
      // rather than the missing-id exception below.
      ActionMenuLayoutBinding binding_actionMenu = ActionMenuLayoutBinding.bind(actionMenu);

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      ActionMenuHeaderBinding binding_header = ActionMenuHeaderBinding.bind(header);

      // The root cast happens only after both includes are found, so a root that is not a
      // LinearLayout is reported after the id checks pass.
      return new ActionMenuBottomSheetLayoutBinding((LinearLayout) rootView, binding_actionMenu,
          binding_header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
