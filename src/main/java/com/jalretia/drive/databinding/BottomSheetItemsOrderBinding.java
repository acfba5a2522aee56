/*
 * Wraps the bottom_sheet_items_order layout in a typed holder so callers read public final fields
 * instead of calling findViewById. inflate loads the layout and hands its root to bind. bind casts
 * that root to LinearLayout, finds the four BottomSheetListItem children and the title TextView by
 * id in a fixed order, and builds the binding only when all of them are present. The first id that
 * finds nothing ends bind with a NullPointerException naming that id.
 */
package com.jalretia.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.drive.Components.BottomSheetListItem;
import com.jalretia.drive.R;

public final class BottomSheetItemsOrderBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as bottomSheetOrder, since bind passes the one cast
   * root for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomSheetOrder;

  @NonNull
  public final BottomSheetListItem lastModifiedDownOrder;

  @NonNull
  public final BottomSheetListItem lastModifiedUpOrder;

  @NonNull
  public final BottomSheetListItem nameDownOrder;

  @NonNull
  public final BottomSheetListItem nameUpOrder;

  @NonNull
  public final TextView titleBottomSheetOrder;

  private BottomSheetItemsOrderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomSheetOrder, @NonNull BottomSheetListItem lastModifiedDownOrder,
      @NonNull BottomSheetListItem lastModifiedUpOrder, @NonNull BottomSheetListItem nameDownOrder,
      @NonNull BottomSheetListItem nameUpOrder, @NonNull TextView titleBottomSheetOrder) {
    this.rootView = rootView;
    this.bottomSheetOrder = bottomSheetOrder;
    this.lastModifiedDownOrder = lastModifiedDownOrder;
    this.lastModifiedUpOrder = lastModifiedUpOrder;
    this.nameDownOrder = nameDownOrder;
    this.nameUpOrder = nameUpOrder;
    this.titleBottomSheetOrder = titleBottomSheetOrder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetItemsOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetItemsOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent only supplies layout parameters, and bind always receives
    // the inflated layout's own root; attaching happens separately below, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_items_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetItemsOrderBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before it searches, so after a break id still holds the first view that
    // was not found.
    missingId: {
      // The root is cast rather than looked up because findChildViewById searches only the root's
      // descendants; a root that is not a LinearLayout throws ClassCastException here, before any
      // id is checked.
      LinearLayout bottomSheetOrder = (LinearLayout) rootView;

      id = R.id.last_modified_down_order;
      BottomSheetListItem lastModifiedDownOrder = ViewBindings.findChildViewById(rootView, id);
      if (lastModifiedDownOrder == null) {
        break missingId;
      }

      id = R.id.last_modified_up_order;
      BottomSheetListItem lastModifiedUpOrder = ViewBindings.findChildViewById(rootView, id);
      if (lastModifiedUpOrder == null) {
        break missingId;
      }

      id = R.id.name_down_order;
      BottomSheetListItem nameDownOrder = ViewBindings.findChildViewById(rootView, id);
      if (nameDownOrder == null) {
        break missingId;
      }

      id = R.id.name_up_order;
      BottomSheetListItem nameUpOrder = ViewBindings.findChildViewById(rootView, id);
      if (nameUpOrder == null) {
        break missingId;
      }

      id = R.id.title_bottomSheet_order;
      TextView titleBottomSheetOrder = ViewBindings.findChildViewById(rootView, id);
      if (titleBottomSheetOrder == null) {
        break missingId;
      }

      return new BottomSheetItemsOrderBinding((LinearLayout) rootView, bottomSheetOrder,
          lastModifiedDownOrder, lastModifiedUpOrder, nameDownOrder, nameUpOrder,
          titleBottomSheetOrder);
    }
    // Example: if the layout lacks name_down_order, the first two lookups succeed and id is left
    // at R.id.name_down_order, so the message ends with that id's package:type/entry resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
