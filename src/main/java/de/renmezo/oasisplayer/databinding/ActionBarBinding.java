/*
 * Wraps the action bar layout, which is inflated straight into a caller's container, and hands out
 * its button list, action list, cast button and close button as typed fields. inflate adds the
 * layout's views to the parent and then treats that parent as the root, so getRoot returns the
 * caller's own container rather than a new view. bind looks up each required child by id in a
 * fixed order and fails on the first one it cannot find, so a successful binding holds four
 * non-null views.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.R;

public final class ActionBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayoutCompat actionBarButtonList;

  @NonNull
  public final RecyclerView actionListView;

  @NonNull
  public final MediaRouteButton chromecastButton;

  @NonNull
  public final AppCompatImageView closeButton;

  private ActionBarBinding(@NonNull View rootView,
      @NonNull LinearLayoutCompat actionBarButtonList, @NonNull RecyclerView actionListView,
      @NonNull MediaRouteButton chromecastButton, @NonNull AppCompatImageView closeButton) {
    this.rootView = rootView;
    this.actionBarButtonList = actionBarButtonList;
    this.actionListView = actionListView;
    this.chromecastButton = chromecastButton;
    this.closeButton = closeButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The layout has no root element of its own, so a parent is required; a null parent fails here
    // with the message "parent" before any inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the inflated views directly to parent, which is why the binding below is built
    // against parent itself.
    inflater.inflate(R.layout.action_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static ActionBarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Because id is reassigned just before each lookup, it holds the failing id on break; for
    // example, if actionListView and closeButton are both absent, the message names actionListView
    // because it is checked first.
    missingId: {
      id = R.id.actionBarButtonList;
      LinearLayoutCompat actionBarButtonList = ViewBindings.findChildViewById(rootView, id);
      if (actionBarButtonList == null) {
        break missingId;
      }

      id = R.id.actionListView;
      RecyclerView actionListView = ViewBindings.findChildViewById(rootView, id);
      if (actionListView == null) {
        break missingId;
      }

      id = R.id.chromecastButton;
      MediaRouteButton chromecastButton = ViewBindings.findChildViewById(rootView, id);
      if (chromecastButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      return new ActionBarBinding(rootView, actionBarButtonList, actionListView, chromecastButton,
          closeButton);
    }
    // Turns the numeric id into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
