/*
 * Binds the views of the bottom_sheet_item_options layout to final typed fields: an image view, a
 * title text view and fifteen BottomSheetListItem entries under a LinearLayout root. The inflate
 * overloads create the view tree and hand it to bind. bind checks seventeen child IDs in a fixed
 * order, reuses the root as bottomSheet, and builds the instance through the private constructor
 * only when all seventeen are present. The first missing ID ends the process with a
 * NullPointerException that carries its resource name. A non-LinearLayout root ends it with a
 * ClassCastException right after the first lookup.
 */
package com.jalretia.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.drive.Components.BottomSheetListItem;
import com.jalretia.drive.R;

public final class BottomSheetItemOptionsBinding implements ViewBinding {
  /**
   * Same object as bottomSheet; bind passes the root for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomSheetListItem addCollaboratorsBottomSheet;

  /**
   * Filled from the root view itself rather than by an ID lookup, so getRoot and this field return
   * the same view.
   */
  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final BottomSheetListItem copyBottomSheet;

  @NonNull
  public final BottomSheetListItem deleteForeverBottomSheet;

  @NonNull
  public final BottomSheetListItem downloadBottomSheet;

  @NonNull
  public final ImageView imageviewBottomSheet;

  @NonNull
  public final BottomSheetListItem infoBottomSheet;

  @NonNull
  public final BottomSheetListItem moveBottomSheet;

  @NonNull
  public final BottomSheetListItem openWithBottomSheet;

  @NonNull
  public final BottomSheetListItem removeOfflineBottomSheet;

  @NonNull
  public final BottomSheetListItem renameBottomSheet;

  @NonNull
  public final BottomSheetListItem restoreBottomSheet;

  @NonNull
  public final BottomSheetListItem sendToTrashBottomSheet;

  @NonNull
  public final BottomSheetListItem shareBottomSheet;

  @NonNull
  public final BottomSheetListItem starBottomSheet;

  @NonNull
  public final BottomSheetListItem syncInOfflineBottomSheet;

  @NonNull
  public final TextView titleBottomSheet;

  @NonNull
  public final BottomSheetListItem unstarBottomSheet;

  /**
   * Fifteen of the parameters are BottomSheetListItem, so the compiler cannot catch two swapped
   * arguments. The order here must match the call at the end of bind field for field, or the items
   * would be bound to the wrong views.
   */
  private BottomSheetItemOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull BottomSheetListItem addCollaboratorsBottomSheet,
      @NonNull LinearLayout bottomSheet, @NonNull BottomSheetListItem copyBottomSheet,
      @NonNull BottomSheetListItem deleteForeverBottomSheet,
      @NonNull BottomSheetListItem downloadBottomSheet, @NonNull ImageView imageviewBottomSheet,
      @NonNull BottomSheetListItem infoBottomSheet, @NonNull BottomSheetListItem moveBottomSheet,
      @NonNull BottomSheetListItem openWithBottomSheet,
      @NonNull BottomSheetListItem removeOfflineBottomSheet,
      @NonNull BottomSheetListItem renameBottomSheet,
      @NonNull BottomSheetListItem restoreBottomSheet,
      @NonNull BottomSheetListItem sendToTrashBottomSheet,
      @NonNull BottomSheetListItem shareBottomSheet,
      @NonNull BottomSheetListItem starBottomSheet,
      @NonNull BottomSheetListItem syncInOfflineBottomSheet, @NonNull TextView titleBottomSheet,
      @NonNull BottomSheetListItem unstarBottomSheet) {
    this.rootView = rootView;
    this.addCollaboratorsBottomSheet = addCollaboratorsBottomSheet;
    this.bottomSheet = bottomSheet;
    this.copyBottomSheet = copyBottomSheet;
    this.deleteForeverBottomSheet = deleteForeverBottomSheet;
    this.downloadBottomSheet = downloadBottomSheet;
    this.imageviewBottomSheet = imageviewBottomSheet;
    this.infoBottomSheet = infoBottomSheet;
    this.moveBottomSheet = moveBottomSheet;
    this.openWithBottomSheet = openWithBottomSheet;
    this.removeOfflineBottomSheet = removeOfflineBottomSheet;
    this.renameBottomSheet = renameBottomSheet;
    this.restoreBottomSheet = restoreBottomSheet;
    this.sendToTrashBottomSheet = sendToTrashBottomSheet;
    this.shareBottomSheet = shareBottomSheet;
    this.starBottomSheet = starBottomSheet;
    this.syncInOfflineBottomSheet = syncInOfflineBottomSheet;
    this.titleBottomSheet = titleBottomSheet;
    this.unstarBottomSheet = unstarBottomSheet;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetItemOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetItemOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the parent only supplies layout params. When attachToParent is
    // true, the root is added afterwards, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.bottom_sheet_item_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetItemOptionsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Lookups run in the order below and stop at the first null. If only unstar_bottom_sheet is
    // absent, all sixteen earlier lookups and the root cast run before the exception names
    // unstar_bottom_sheet.
    missingId: {
      id = R.id.add_collaborators_bottom_sheet;
      BottomSheetListItem addCollaboratorsBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (addCollaboratorsBottomSheet == null) {
        break missingId;
      }

      // Taken from the root without a lookup. The cast runs after only the
      // add_collaborators_bottom_sheet check, so a root of the wrong type throws a
      // ClassCastException here, before any later ID is checked.
      LinearLayout bottomSheet = (LinearLayout) rootView;

      id = R.id.copy_bottom_sheet;
      BottomSheetListItem copyBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (copyBottomSheet == null) {
        break missingId;
      }

      id = R.id.delete_forever_bottom_sheet;
      BottomSheetListItem deleteForeverBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (deleteForeverBottomSheet == null) {
        break missingId;
      }

      id = R.id.download_bottom_sheet;
      BottomSheetListItem downloadBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (downloadBottomSheet == null) {
        break missingId;
      }

      id = R.id.imageview_bottom_sheet;
      ImageView imageviewBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (imageviewBottomSheet == null) {
        break missingId;
      }

      id = R.id.info_bottom_sheet;
      BottomSheetListItem infoBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (infoBottomSheet == null) {
        break missingId;
      }

      id = R.id.move_bottom_sheet;
      BottomSheetListItem moveBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (moveBottomSheet == null) {
        break missingId;
      }

      id = R.id.open_with_bottom_sheet;
      BottomSheetListItem openWithBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (openWithBottomSheet == null) {
        break missingId;
      }

      id = R.id.remove_offline_bottom_sheet;
      BottomSheetListItem removeOfflineBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (removeOfflineBottomSheet == null) {
        break missingId;
      }

      id = R.id.rename_bottom_sheet;
      BottomSheetListItem renameBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (renameBottomSheet == null) {
        break missingId;
      }

      id = R.id.restore_bottom_sheet;
      BottomSheetListItem restoreBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (restoreBottomSheet == null) {
        break missingId;
      }

      id = R.id.send_to_trash_bottom_sheet;
      BottomSheetListItem sendToTrashBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (sendToTrashBottomSheet == null) {
        break missingId;
      }

      id = R.id.share_bottom_sheet;
      BottomSheetListItem shareBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (shareBottomSheet == null) {
        break missingId;
      }

      id = R.id.star_bottom_sheet;
      BottomSheetListItem starBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (starBottomSheet == null) {
        break missingId;
      }

      id = R.id.sync_in_offline_bottom_sheet;
      BottomSheetListItem syncInOfflineBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (syncInOfflineBottomSheet == null) {
        break missingId;
      }

      // title_bottom_sheet is also looked up by the edit-user-share binding. Each bind searches
      // only under its own root, so the two layouts can both use the ID.
      id = R.id.title_bottom_sheet;
      TextView titleBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (titleBottomSheet == null) {
        break missingId;
      }

      id = R.id.unstar_bottom_sheet;
      BottomSheetListItem unstarBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (unstarBottomSheet == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups found a view. The root is cast to LinearLayout
      // again for rootView, while bottomSheet already holds the same object.
      return new BottomSheetItemOptionsBinding((LinearLayout) rootView,
          addCollaboratorsBottomSheet, bottomSheet, copyBottomSheet, deleteForeverBottomSheet,
          downloadBottomSheet, imageviewBottomSheet, infoBottomSheet, moveBottomSheet,
          openWithBottomSheet, removeOfflineBottomSheet, renameBottomSheet, restoreBottomSheet,
          sendToTrashBottomSheet, shareBottomSheet, starBottomSheet, syncInOfflineBottomSheet,
          titleBottomSheet, unstarBottomSheet);
    }
    // Reached only through a break. The message uses the resource name of the one ID whose lookup
    // failed, not a list of every missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
