/*
 * Binds the windowed variant of the action menu: a MaterialCardView holding the same included menu
 * list and header as the bottom-sheet variant. bind resolves the two includes by id and hands each
 * to its own bind method, so header and menu errors surface from those nested classes. The card
 * itself is exposed twice, as the root and as sampleContainer.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import de.renmezo.oasisplayer.R;

public final class ActionMenuWindowLayoutBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ActionMenuLayoutBinding actionMenu;

  @NonNull
  public final ActionMenuHeaderBinding header;

  @NonNull
  public final MaterialCardView sampleContainer;

  private ActionMenuWindowLayoutBinding(@NonNull MaterialCardView rootView,
      @NonNull ActionMenuLayoutBinding actionMenu, @NonNull ActionMenuHeaderBinding header,
      @NonNull MaterialCardView sampleContainer) {
    this.rootView = rootView;
    this.actionMenu = actionMenu;
    this.header = header;
    this.sampleContainer = sampleContainer;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionMenuWindowLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionMenuWindowLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout parameters; attachToParent true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.action_menu_window_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionMenuWindowLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.action_menu;
      View actionMenu = ViewBindings.findChildViewById(rootView, id);
      if (actionMenu == null) {
        break missingId;
      }
      // Throws ClassCastException here if the view with this id is not a RecyclerView.
      ActionMenuLayoutBinding binding_actionMenu = ActionMenuLayoutBinding.bind(actionMenu);

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      ActionMenuHeaderBinding binding_header = ActionMenuHeaderBinding.bind(header);

      // sampleContainer is the root itself, not a child, so no lookup is needed and both fields
      // hold the same object; a root that is not a MaterialCardView fails this cast.
      MaterialCardView sampleContainer = (MaterialCardView) rootView;

      return new ActionMenuWindowLayoutBinding((MaterialCardView) rootView, binding_actionMenu,
          binding_header, sampleContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
