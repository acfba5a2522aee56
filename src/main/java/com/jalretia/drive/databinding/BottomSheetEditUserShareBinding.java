/*
 * Binds the views of the bottom_sheet_edit_user_share layout to final typed fields: five
 * BottomSheetListItem entries, three text views, several LinearLayout containers, an avatar view
 * and a progress bar. Both inflate overloads end in bind. bind finds each child by ID in a fixed
 * order, takes the LinearLayout root itself as bottomSheet, and only builds the instance through
 * the private constructor once every lookup has succeeded. A missing child stops the process with
 * a NullPointerException that names it. A root that is not a LinearLayout stops it with a
 * ClassCastException.
 */
package com.jalretia.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.drive.Components.BottomSheetListItem;
import com.jalretia.drive.R;
import com.jalretia.zextrasavatar.JalretiaAvatarView;

public final class BottomSheetEditUserShareBinding implements ViewBinding {
  /**
   * Holds the same object as bottomSheet, because bind passes the root for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionsContainer;

  @NonNull
  public final JalretiaAvatarView avatarBottomSheet;

  /**
   * Not looked up by ID: bind sets it to the root view itself, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final BottomSheetListItem deleteShareItem;

  @NonNull
  public final BottomSheetListItem directPermEdit;

  @NonNull
  public final BottomSheetListItem directPermShare;

  @NonNull
  public final BottomSheetListItem directPermView;

  @NonNull
  public final LinearLayout directPermissionContainer;

  @NonNull
  public final TextView directPermissionText;

  @NonNull
  public final LinearLayout headerBottomSheet;

  @NonNull
  public final BottomSheetListItem parentPermItem;

  @NonNull
  public final LinearLayout parentPermissionContainer;

  @NonNull
  public final LinearLayout permissionDescriptionContainer;

  @NonNull
  public final TextView permissionDescriptionText;

  @NonNull
  public final ProgressBar progressBottomSheet;

  @NonNull
  public final TextView titleBottomSheet;

  /**
   * Argument order must match the call at the end of bind. Many parameters share a type: seven
   * LinearLayouts counting the root, five BottomSheetListItems and three TextViews. Swapping two
   * of the same type would still compile and would silently bind the wrong views.
   */
  private BottomSheetEditUserShareBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionsContainer, @NonNull JalretiaAvatarView avatarBottomSheet,
      @NonNull LinearLayout bottomSheet, @NonNull BottomSheetListItem deleteShareItem,
      @NonNull BottomSheetListItem directPermEdit,
      @NonNull BottomSheetListItem directPermShare,
      @NonNull BottomSheetListItem directPermView,
      @NonNull LinearLayout directPermissionContainer,
      @NonNull TextView directPermissionText, @NonNull LinearLayout headerBottomSheet,
      @NonNull BottomSheetListItem parentPermItem,
      @NonNull LinearLayout parentPermissionContainer,
      @NonNull LinearLayout permissionDescriptionContainer,
      @NonNull TextView permissionDescriptionText, @NonNull ProgressBar progressBottomSheet,
      @NonNull TextView titleBottomSheet) {
    this.rootView = rootView;
    this.actionsContainer = actionsContainer;
    this.avatarBottomSheet = avatarBottomSheet;
    this.bottomSheet = bottomSheet;
    this.deleteShareItem = deleteShareItem;
    this.directPermEdit = directPermEdit;
    this.directPermShare = directPermShare;
    this.directPermView = directPermView;
    this.directPermissionContainer = directPermissionContainer;
    this.directPermissionText = directPermissionText;
    this.headerBottomSheet = headerBottomSheet;
    this.parentPermItem = parentPermItem;
    this.parentPermissionContainer = parentPermissionContainer;
    this.permissionDescriptionContainer = permissionDescriptionContainer;
    this.permissionDescriptionText = permissionDescriptionText;
    this.progressBottomSheet = progressBottomSheet;
    this.titleBottomSheet = titleBottomSheet;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetEditUserShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is given to the inflater only so that the root gets layout params for it. Adding
   * the root is a separate step, and a true attachToParent needs a non-null parent.
   */
  @NonNull
  public static BottomSheetEditUserShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_edit_user_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetEditUserShareBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // IDs are checked in the order below. If actions_container is found but avatar_bottom_sheet is
    // not, the message names avatar_bottom_sheet and no later ID is looked up.
    missingId: {
      id = R.id.actions_container;
      LinearLayout actionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionsContainer == null) {
        break missingId;
      }

      id = R.id.avatar_bottom_sheet;
      JalretiaAvatarView avatarBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (avatarBottomSheet == null) {
        break missingId;
      }

      // No lookup or null check here; the root stands in for this field. Because the cast comes
      // after only two lookups, a root that is not a LinearLayout throws a ClassCastException at
      // this point, before delete_share_item or any later ID is checked.
      LinearLayout bottomSheet = (LinearLayout) rootView;

      id = R.id.delete_share_item;
      BottomSheetListItem deleteShareItem = ViewBindings.findChildViewById(rootView, id);
      if (deleteShareItem == null) {
        break missingId;
      }

      id = R.id.direct_perm_edit;
      BottomSheetListItem directPermEdit = ViewBindings.findChildViewById(rootView, id);
      if (directPermEdit == null) {
        break missingId;
      }

      id = R.id.direct_perm_share;
      BottomSheetListItem directPermShare = ViewBindings.findChildViewById(rootView, id);
      if (directPermShare == null) {
        break missingId;
      }

      id = R.id.direct_perm_view;
      BottomSheetListItem directPermView = ViewBindings.findChildViewById(rootView, id);
      if (directPermView == null) {
        break missingId;
      }

      id = R.id.direct_permission_container;
      LinearLayout directPermissionContainer = ViewBindings.findChildViewById(rootView, id);
      if (directPermissionContainer == null) {
        break missingId;
      }

      id = R.id.direct_permission_text;
      TextView directPermissionText = ViewBindings.findChildViewById(rootView, id);
      if (directPermissionText == null) {
        break missingId;
      }

      // header_bottom_sheet is looked up like any other child. This lookup is separate from the
      // root that was taken as bottomSheet above.
      id = R.id.header_bottom_sheet;
      LinearLayout headerBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (headerBottomSheet == null) {
        break missingId;
      }

      id = R.id.parent_perm_item;
      BottomSheetListItem parentPermItem = ViewBindings.findChildViewById(rootView, id);
      if (parentPermItem == null) {
        break missingId;
      }

      id = R.id.parent_permission_container;
      LinearLayout parentPermissionContainer = ViewBindings.findChildViewById(rootView, id);
      if (parentPermissionContainer == null) {
        break missingId;
      }

      id = R.id.permission_description_container;
      LinearLayout permissionDescriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (permissionDescriptionContainer == null) {
        break missingId;
      }

      id = R.id.permission_description_text;
      TextView permissionDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (permissionDescriptionText == null) {
        break missingId;
      }

      id = R.id.progress_bottom_sheet;
      ProgressBar progressBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (progressBottomSheet == null) {
        break missingId;
      }

      id = R.id.title_bottom_sheet;
      TextView titleBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (titleBottomSheet == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument, and bottomSheet carries the same object,
      // so both constructor slots point at one view.
      return new BottomSheetEditUserShareBinding((LinearLayout) rootView, actionsContainer,
          avatarBottomSheet, bottomSheet, deleteShareItem, directPermEdit, directPermShare,
          directPermView, directPermissionContainer, directPermissionText, headerBottomSheet,
          parentPermItem, parentPermissionContainer, permissionDescriptionContainer,
          permissionDescriptionText, progressBottomSheet, titleBottomSheet);
    }
    // Reached only through a break. id still holds the ID whose lookup returned null, and
    // getResourceName gives its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
