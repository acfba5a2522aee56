/*
 * Binds the component_bottom_sheet_item layout's two ImageViews and two TextViews to typed fields.
 * Unlike the other bindings in these files, inflate puts the layout's content straight into a
 * required parent and then binds that parent. The binding's root is therefore the caller's
 * container, not a newly inflated view. bind throws a NullPointerException naming the first of the
 * four ids it cannot find.
 */
package com.jalretia.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.drive.R;

public final class ComponentBottomSheetItemBinding implements ViewBinding {
  /**
   * Holds whatever view was passed to bind; after inflate this is the caller's parent container.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView bottomSheetItemImageviewLeft;

  @NonNull
  public final ImageView bottomSheetItemImageviewRight;

  @NonNull
  public final TextView bottomSheetItemSubtitleText;

  @NonNull
  public final TextView bottomSheetItemTitleText;

  private ComponentBottomSheetItemBinding(@NonNull View rootView,
      @NonNull ImageView bottomSheetItemImageviewLeft,
      @NonNull ImageView bottomSheetItemImageviewRight,
      @NonNull TextView bottomSheetItemSubtitleText, @NonNull TextView bottomSheetItemTitleText) {
    this.rootView = rootView;
    this.bottomSheetItemImageviewLeft = bottomSheetItemImageviewLeft;
    this.bottomSheetItemImageviewRight = bottomSheetItemImageviewRight;
    this.bottomSheetItemSubtitleText = bottomSheetItemSubtitleText;
    this.bottomSheetItemTitleText = bottomSheetItemTitleText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentBottomSheetItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected before anything is inflated, with a NullPointerException whose
    // message is just the word parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, this LayoutInflater overload attaches the inflated content to parent,
    // which is why bind is then given parent and searches its descendants for the four ids.
    inflater.inflate(R.layout.component_bottom_sheet_item, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentBottomSheetItemBinding bind(@NonNull View rootView) {
    int id;
    // On a break, id is left at the failing lookup, so the exception below names the first view
    // missing in this order.
    missingId: {
      id = R.id.bottom_sheet_item_imageview_left;
      ImageView bottomSheetItemImageviewLeft = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetItemImageviewLeft == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_item_imageview_right;
      ImageView bottomSheetItemImageviewRight = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetItemImageviewRight == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_item_subtitle_text;
      TextView bottomSheetItemSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetItemSubtitleText == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_item_title_text;
      TextView bottomSheetItemTitleText = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetItemTitleText == null) {
        break missingId;
      }

      return new ComponentBottomSheetItemBinding(rootView, bottomSheetItemImageviewLeft,
          bottomSheetItemImageviewRight, bottomSheetItemSubtitleText, bottomSheetItemTitleText);
    }
    // Example: if only bottom_sheet_item_subtitle_text is absent, the two image lookups succeed
    // and id stays at that subtitle id, which getResourceName turns into the reported name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
