/*
 * Binds the loading_view layout, in which only the loadingSpinner ProgressBar must exist. bind
 * looks up the fullscreen button and the seekbar spacer without checking them. It throws a
 * NullPointerException naming loadingSpinner if that view is absent, and otherwise builds the
 * binding with whatever it found. inflate attaches the layout to a non-null parent and binds
 * against that parent.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.widget.control.FullscreenButton;

public final class LoadingViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Null when the layout under the root has no fullscreenButton; callers must check before use.
   */
  @Nullable
  public final FullscreenButton fullscreenButton;

  @NonNull
  public final ProgressBar loadingSpinner;

  /**
   * May be null in the same way as fullscreenButton.
   */
  @Nullable
  public final Space seekbarSpacer;

  private LoadingViewBinding(@NonNull View rootView,
      @Nullable FullscreenButton fullscreenButton, @NonNull ProgressBar loadingSpinner,
      @Nullable Space seekbarSpacer) {
    this.rootView = rootView;
    this.fullscreenButton = fullscreenButton;
    this.loadingSpinner = loadingSpinner;
    this.seekbarSpacer = seekbarSpacer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent at runtime, which the annotation does not do.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    View root = inflater.inflate(R.layout.loading_view, parent);
    return bind(root);
  }

  @NonNull
  public static LoadingViewBinding bind(@NonNull View rootView) {
    // Only the loading spinner is required; the other views may be absent.
    FullscreenButton fullscreenButton = ViewBindings.findChildViewById(rootView,
        R.id.fullscreenButton);

    int id = R.id.loadingSpinner;
    ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
    // A missing spinner is the only failure: a layout with the spinner but no spacer still binds,
    // with seekbarSpacer left null.
    if (loadingSpinner == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    Space seekbarSpacer = ViewBindings.findChildViewById(rootView, R.id.seekbarSpacer);

    return new LoadingViewBinding((View) rootView, fullscreenButton, loadingSpinner,
        seekbarSpacer);
  }
}
