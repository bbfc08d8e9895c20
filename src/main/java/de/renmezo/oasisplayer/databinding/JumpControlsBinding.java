/*
 * Exposes the six required views of the jump_controls layout: two FrameLayouts, two LinearLayouts
 * and two TextViews. inflate adds the layout to a given parent and passes the result to bind. bind
 * resolves each view by ID in declaration order and throws a NullPointerException naming the first
 * one it cannot find. Instances come only from bind, through the private constructor.
 */
package de.renmezo.oasisplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.renmezo.oasisplayer.R;

public final class JumpControlsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout jumpBack;

  @NonNull
  public final LinearLayout jumpBackIcon;

  @NonNull
  public final TextView jumpBackText;

  @NonNull
  public final FrameLayout jumpForward;

  @NonNull
  public final LinearLayout jumpForwardIcon;

  @NonNull
  public final TextView jumpForwardText;

  private JumpControlsBinding(@NonNull View rootView, @NonNull FrameLayout jumpBack,
      @NonNull LinearLayout jumpBackIcon, @NonNull TextView jumpBackText,
      @NonNull FrameLayout jumpForward, @NonNull LinearLayout jumpForwardIcon,
      @NonNull TextView jumpForwardText) {
    this.rootView = rootView;
    this.jumpBack = jumpBack;
    this.jumpBackIcon = jumpBackIcon;
    this.jumpBackText = jumpBackText;
    this.jumpForward = jumpForward;
    this.jumpForwardIcon = jumpForwardIcon;
    this.jumpForwardText = jumpForwardText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static JumpControlsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Annotations do not stop a null parent at runtime; this explicit check fails fast with the
    // message parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflating with a non-null parent attaches the layout and returns parent, so the binding's
    // root is the parent itself.
    View root = inflater.inflate(R.layout.jump_controls, parent);
    return bind(root);
  }

  @NonNull
  public static JumpControlsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // The order of lookups decides which ID is reported when several are absent: if both
    // jumpBackText and jumpForward are missing, the break happens at jumpBackText, so only that
    // name appears.
    missingId: {
      id = R.id.jumpBack;
      FrameLayout jumpBack = ViewBindings.findChildViewById(rootView, id);
      if (jumpBack == null) {
        break missingId;
      }

      id = R.id.jumpBackIcon;
      LinearLayout jumpBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (jumpBackIcon == null) {
        break missingId;
      }

      id = R.id.jumpBackText;
      TextView jumpBackText = ViewBindings.findChildViewById(rootView, id);
      if (jumpBackText == null) {
        break missingId;
      }

      id = R.id.jumpForward;
      FrameLayout jumpForward = ViewBindings.findChildViewById(rootView, id);
      if (jumpForward == null) {
        break missingId;
      }

      id = R.id.jumpForwardIcon;
      LinearLayout jumpForwardIcon = ViewBindings.findChildViewById(rootView, id);
      if (jumpForwardIcon == null) {
        break missingId;
      }

      id = R.id.jumpForwardText;
      TextView jumpForwardText = ViewBindings.findChildViewById(rootView, id);
      if (jumpForwardText == null) {
        break missingId;
      }

      return new JumpControlsBinding((View) rootView, jumpBack, jumpBackIcon, jumpBackText,
          jumpForward, jumpForwardIcon, jumpForwardText);
    }
    // Runs only after a break; getResourceName turns the stored id into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
