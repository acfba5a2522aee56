/*
 * Wraps one inflated item_node_list layout in an object whose final fields point straight at its
 * views, so callers skip repeated id lookups. Both inflate overloads end in bind, and bind is the
 * only caller of the private constructor. bind looks up each required child by id in a fixed order
 * and stops at the first one that is absent, so every field of a returned instance is non-null.
 * The root must be a RelativeLayout, and fileListItemContainer is that same root object, not a
 * separate child. Instances hold nothing beyond these references.
 */
package com.jalretia.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.drive.R;

public final class ItemNodeListBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as fileListItemContainer, because bind passes the
   * cast root for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final ImageView fileListItemCancelButton;

  /**
   * Not found by a child lookup: bind stores the root view here, so anything set on this field is
   * set on the whole inflated item.
   */
  @NonNull
  public final RelativeLayout fileListItemContainer;

  @NonNull
  public final ImageView fileListItemImageView;

  @NonNull
  public final ImageView fileListItemMoreButton;

  @NonNull
  public final ImageView fileListItemOfflineIcon;

  @NonNull
  public final ImageView fileListItemSharedIcon;

  @NonNull
  public final ImageView fileListItemStarButton;

  @NonNull
  public final TextView fileListItemSubtitle;

  @NonNull
  public final LinearLayout fileListItemTextContainer;

  @NonNull
  public final TextView fileListItemTitle;

  @NonNull
  public final ImageView fileListItemUploadIcon;

  @NonNull
  public final RelativeLayout itemContainerSelected;

  @NonNull
  public final ProgressBar itemProgressBar;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument is checked
   * again here.
   */
  private ItemNodeListBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonsContainer, @NonNull ImageView fileListItemCancelButton,
      @NonNull RelativeLayout fileListItemContainer, @NonNull ImageView fileListItemImageView,
      @NonNull ImageView fileListItemMoreButton, @NonNull ImageView fileListItemOfflineIcon,
      @NonNull ImageView fileListItemSharedIcon, @NonNull ImageView fileListItemStarButton,
      @NonNull TextView fileListItemSubtitle, @NonNull LinearLayout fileListItemTextContainer,
      @NonNull TextView fileListItemTitle, @NonNull ImageView fileListItemUploadIcon,
      @NonNull RelativeLayout itemContainerSelected, @NonNull ProgressBar itemProgressBar) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.fileListItemCancelButton = fileListItemCancelButton;
    this.fileListItemContainer = fileListItemContainer;
    this.fileListItemImageView = fileListItemImageView;
    this.fileListItemMoreButton = fileListItemMoreButton;
    this.fileListItemOfflineIcon = fileListItemOfflineIcon;
    this.fileListItemSharedIcon = fileListItemSharedIcon;
    this.fileListItemStarButton = fileListItemStarButton;
    this.fileListItemSubtitle = fileListItemSubtitle;
    this.fileListItemTextContainer = fileListItemTextContainer;
    this.fileListItemTitle = fileListItemTitle;
    this.fileListItemUploadIcon = fileListItemUploadIcon;
    this.itemContainerSelected = itemContainerSelected;
    this.itemProgressBar = itemProgressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNodeListBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_* attributes from the XML produce no layout params,
    // and the view stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNodeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the call return the layout's own root; with true, LayoutInflater would
    // return parent instead and the cast in bind would fail. parent is still passed so that the
    // root's layout_* attributes become layout params suited to that parent.
    View root = inflater.inflate(R.layout.item_node_list, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNodeListBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    // Lookups run in a fixed order and stop at the first failure, so only the earliest absent view
    // is reported. For example, if both the cancel button and the title are missing, id still
    // holds R.id.file_list_item_cancelButton when the block exits, and the message names that one.
    missingId: {
      id = R.id.buttons_container;
      // A view that has this id but a different class makes this assignment throw
      // ClassCastException instead of taking the missing-view path.
      LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.file_list_item_cancelButton;
      ImageView fileListItemCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (fileListItemCancelButton == null) {
        break missingId;
      }

      // The container's id belongs to the root itself, so it is taken by a cast rather than a
      // lookup. id is not updated here, and a root that is not a RelativeLayout throws
      // ClassCastException at this point.
      RelativeLayout fileListItemContainer = (RelativeLayout) rootView;

      id = R.id.file_list_item_imageView;
      ImageView fileListItemImageView = ViewBindings.findChildViewById(rootView, id);
      if (fileListItemImageView == null) {
        break missingId;
      }

      id = R.id.file_list_item_moreButton;
      ImageView fileListItemMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (fileListItemMoreButton == null) {
        break missingId;
      }

      id = R.id.file_list_item_offline_icon;
      ImageView fileListItemOfflineIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileListItemOfflineIcon == null) {
        break missingId;
      }

      id = R.id.file_list_item_shared_icon;
      ImageView fileListItemSharedIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileListItemSharedIcon == null) {
        break missingId;
      }

      id = R.id.file_list_item_starButton;
      ImageView fileListItemStarButton = ViewBindings.findChildViewById(rootView, id);
      if (fileListItemStarButton == null) {
        break missingId;
      }

      id = R.id.file_list_item_subtitle;
      TextView fileListItemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (fileListItemSubtitle == null) {
        break missingId;
      }

      id = R.id.file_list_item_textContainer;
      LinearLayout fileListItemTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (fileListItemTextContainer == null) {
        break missingId;
      }

      id = R.id.file_list_item_title;
      TextView fileListItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (fileListItemTitle == null) {
        break missingId;
      }

      id = R.id.file_list_item_upload_icon;
      ImageView fileListItemUploadIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileListItemUploadIcon == null) {
        break missingId;
      }

      id = R.id.item_container_selected;
      RelativeLayout itemContainerSelected = ViewBindings.findChildViewById(rootView, id);
      if (itemContainerSelected == null) {
        break missingId;
      }

      id = R.id.item_progress_bar;
      ProgressBar itemProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (itemProgressBar == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups found their views. The root appears twice: once as
      // rootView and once as fileListItemContainer.
      return new ItemNodeListBinding((RelativeLayout) rootView, buttonsContainer,
          fileListItemCancelButton, fileListItemContainer, fileListItemImageView,
          fileListItemMoreButton, fileListItemOfflineIcon, fileListItemSharedIcon,
          fileListItemStarButton, fileListItemSubtitle, fileListItemTextContainer,
          fileListItemTitle, fileListItemUploadIcon, itemContainerSelected, itemProgressBar);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is ever returned partly filled; the caller gets this exception instead.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
