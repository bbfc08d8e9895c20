/*
 * Holds typed references to the five required child views of the error_view layout, so callers
 * need no findViewById calls. inflate attaches the layout to a parent and hands the result to
 * bind. bind looks up each child by resource ID and either builds the binding or throws a
 * NullPointerException naming the first absent view. Every instance comes from bind through the
 * private constructor, so each public field is final and non-null once built.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.R;
import de.renmezo.oasisplayer.widget.control.FullscreenButton;

public final class ErrorViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView errorImage;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView errorTitle;

  @NonNull
  public final FullscreenButton fullscreenButton;

  @NonNull
  public final Space seekbarSpacer;

  private ErrorViewBinding(@NonNull View rootView, @NonNull ImageView errorImage,
      @NonNull TextView errorMessage, @NonNull TextView errorTitle,
      @NonNull FullscreenButton fullscreenButton, @NonNull Space seekbarSpacer) {
    this.rootView = rootView;
    this.errorImage = errorImage;
    this.errorMessage = errorMessage;
    this.errorTitle = errorTitle;
    this.fullscreenButton = fullscreenButton;
    this.seekbarSpacer = seekbarSpacer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at runtime, so a null parent is rejected here, with the message
    // parent, before any inflation starts.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout to parent and returns parent itself, so bind
    // searches the parent and getRoot later returns it.
    View root = inflater.inflate(R.layout.error_view, parent);
    return bind(root);
  }

  @NonNull
  public static ErrorViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each failed lookup breaks out of this block with id still set to that view's ID; a missing
    // errorMessage leaves id = R.id.errorMessage, so the message ends with that name.
    missingId: {
      id = R.id.errorImage;
      ImageView errorImage = ViewBindings.findChildViewById(rootView, id);
      if (errorImage == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.errorTitle;
      TextView errorTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorTitle == null) {
        break missingId;
      }

      id = R.id.fullscreenButton;
      FullscreenButton fullscreenButton = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenButton == null) {
        break missingId;
      }

      id = R.id.seekbarSpacer;
      Space seekbarSpacer = ViewBindings.findChildViewById(rootView, id);
      if (seekbarSpacer == null) {
        break missingId;
      }

      return new ErrorViewBinding((View) rootView, errorImage, errorMessage, errorTitle,
          fullscreenButton, seekbarSpacer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
