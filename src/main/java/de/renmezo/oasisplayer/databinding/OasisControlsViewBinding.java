/*
 * Wraps the four required views of the oasis_controls_view layout: a BottomContainerView, a
 * FrameLayout, a CoordinatorLayout and a plain View. inflate attaches the layout to a non-null
 * parent and binds against it. bind resolves the IDs in order and throws a NullPointerException
 * with the resource name of the first one missing.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.oasisui.container.BottomContainerView;

public final class OasisControlsViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final BottomContainerView bottomContainer;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final CoordinatorLayout coordinator;

  /**
   * Typed as a plain View, so a view of any class under focus_catcher satisfies the lookup.
   */
  @NonNull
  public final View focusCatcher;

  private OasisControlsViewBinding(@NonNull View rootView,
      @NonNull BottomContainerView bottomContainer, @NonNull FrameLayout container,
      @NonNull CoordinatorLayout coordinator, @NonNull View focusCatcher) {
    this.rootView = rootView;
    this.bottomContainer = bottomContainer;
    this.container = container;
    this.coordinator = coordinator;
    this.focusCatcher = focusCatcher;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static OasisControlsViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A runtime null check, which the annotation alone does not provide.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    View root = inflater.inflate(R.layout.oasis_controls_view, parent);
    return bind(root);
  }

  @NonNull
  public static OasisControlsViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      // These resource IDs use underscores while the fields use camelCase, so a missing bottom
      // container is reported as bottom_container, not bottomContainer.
      id = R.id.bottom_container;
      BottomContainerView bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.coordinator;
      CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      // The last lookup; if only focus_catcher is absent, the three earlier views are found and
      // then dropped when the exception is thrown.
      id = R.id.focus_catcher;
      View focusCatcher = ViewBindings.findChildViewById(rootView, id);
      if (focusCatcher == null) {
        break missingId;
      }

      return new OasisControlsViewBinding((View) rootView, bottomContainer, container, coordinator,
          focusCatcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
