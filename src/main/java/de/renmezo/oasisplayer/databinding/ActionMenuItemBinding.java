/*
 * Binds one row of the action menu: a ConstraintLayout holding an arrow, an icon, a separator, a
 * switch, a selection text and a title. bind returns only when all six are present, so a layout
 * change that drops any of them makes every bind of this row throw. inflate builds a fresh row
 * from its layout and attaches it on request, and bind can also wrap a row view that already
 * exists.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.R;

public final class ActionMenuItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final ImageView icon;

  /**
   * Typed only as View, so no widget-specific methods are available without a cast.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final SwitchCompat switchSelection;

  @NonNull
  public final TextView textSelection;

  @NonNull
  public final TextView title;

  private ActionMenuItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrow,
      @NonNull ImageView icon, @NonNull View separator, @NonNull SwitchCompat switchSelection,
      @NonNull TextView textSelection, @NonNull TextView title) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.icon = icon;
    this.separator = separator;
    this.switchSelection = switchSelection;
    this.textSelection = textSelection;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; addView attaches only on request and needs a
    // non-null parent then.
    View root = inflater.inflate(R.layout.action_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionMenuItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run arrow, icon, separator, switchSelection, textSelection, title; a row lacking
    // both separator and title reports separator.
    missingId: {
      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.switchSelection;
      SwitchCompat switchSelection = ViewBindings.findChildViewById(rootView, id);
      if (switchSelection == null) {
        break missingId;
      }

      id = R.id.textSelection;
      TextView textSelection = ViewBindings.findChildViewById(rootView, id);
      if (textSelection == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast comes last, so a root of another type fails with ClassCastException only
      // after all six children are found.
      return new ActionMenuItemBinding((ConstraintLayout) rootView, arrow, icon, separator,
          switchSelection, textSelection, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
