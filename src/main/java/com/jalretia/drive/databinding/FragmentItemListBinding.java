/*
 * Wraps the fragment_item_list layout, whose root is a RelativeLayout, in a typed holder for
 * thirteen named views. inflate builds the layout and passes its root to bind. bind finds twelve
 * children by id in a fixed order and uses the root itself for rootFrame. The private constructor
 * runs only when every lookup succeeds; otherwise bind throws a NullPointerException naming the
 * first id it could not find.
 */
package com.jalretia.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.drive.R;

public final class FragmentItemListBinding implements ViewBinding {
  /**
   * Returned by getRoot and identical to rootFrame, since bind passes the one cast root for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final LinearLayout itemsListPlaceholder;

  @NonNull
  public final RecyclerView itemsRecycler;

  @NonNull
  public final RecyclerView itemsUploadRecycler;

  @NonNull
  public final Button navigationCancel;

  @NonNull
  public final Button navigationOk;

  @NonNull
  public final ImageView orderSelectionArrowIcon;

  @NonNull
  public final TextView orderSelectionName;

  @NonNull
  public final LinearLayout orderSelectionSection;

  @NonNull
  public final TextView placeholderText;

  /**
   * The root view itself rather than a child, so it contains every other view held here.
   */
  @NonNull
  public final RelativeLayout rootFrame;

  @NonNull
  public final SwipeRefreshLayout swipeToRefreshFragment;

  @NonNull
  public final ProgressBar toolbarProgress;

  /**
   * Several parameters share a type (two RecyclerViews, two Buttons, three LinearLayouts, two
   * TextViews, two RelativeLayouts), so a mixed-up argument still compiles. Keep this order
   * matched with the call in bind.
   */
  private FragmentItemListBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonsContainer, @NonNull LinearLayout itemsListPlaceholder,
      @NonNull RecyclerView itemsRecycler, @NonNull RecyclerView itemsUploadRecycler,
      @NonNull Button navigationCancel, @NonNull Button navigationOk,
      @NonNull ImageView orderSelectionArrowIcon, @NonNull TextView orderSelectionName,
      @NonNull LinearLayout orderSelectionSection, @NonNull TextView placeholderText,
      @NonNull RelativeLayout rootFrame, @NonNull SwipeRefreshLayout swipeToRefreshFragment,
      @NonNull ProgressBar toolbarProgress) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.itemsListPlaceholder = itemsListPlaceholder;
    this.itemsRecycler = itemsRecycler;
    this.itemsUploadRecycler = itemsUploadRecycler;
    this.navigationCancel = navigationCancel;
    this.navigationOk = navigationOk;
    this.orderSelectionArrowIcon = orderSelectionArrowIcon;
    this.orderSelectionName = orderSelectionName;
    this.orderSelectionSection = orderSelectionSection;
    this.placeholderText = placeholderText;
    this.rootFrame = rootFrame;
    this.swipeToRefreshFragment = swipeToRefreshFragment;
    this.toolbarProgress = toolbarProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentItemListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout parameters and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentItemListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent only shapes the layout parameters and bind gets the layout's
    // own root. Attaching is done below, which requires a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_item_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentItemListBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so after a break it still names the first view that was not
    // found.
    missingId: {
      // findChildViewById returns null for a root that is not a ViewGroup, so such a root fails at
      // this first lookup with that id in the message.
      id = R.id.buttons_container;
      LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.items_list_placeholder;
      LinearLayout itemsListPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (itemsListPlaceholder == null) {
        break missingId;
      }

      id = R.id.items_recycler;
      RecyclerView itemsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (itemsRecycler == null) {
        break missingId;
      }

      id = R.id.items_upload_recycler;
      RecyclerView itemsUploadRecycler = ViewBindings.findChildViewById(rootView, id);
      if (itemsUploadRecycler == null) {
        break missingId;
      }

      id = R.id.navigation_cancel;
      Button navigationCancel = ViewBindings.findChildViewById(rootView, id);
      if (navigationCancel == null) {
        break missingId;
      }

      id = R.id.navigation_ok;
      Button navigationOk = ViewBindings.findChildViewById(rootView, id);
      if (navigationOk == null) {
        break missingId;
      }

      id = R.id.order_selection_arrow_icon;
      ImageView orderSelectionArrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (orderSelectionArrowIcon == null) {
        break missingId;
      }

      id = R.id.order_selection_name;
      TextView orderSelectionName = ViewBindings.findChildViewById(rootView, id);
      if (orderSelectionName == null) {
        break missingId;
      }

      id = R.id.order_selection_section;
      LinearLayout orderSelectionSection = ViewBindings.findChildViewById(rootView, id);
      if (orderSelectionSection == null) {
        break missingId;
      }

      id = R.id.placeholder_text;
      TextView placeholderText = ViewBindings.findChildViewById(rootView, id);
      if (placeholderText == null) {
        break missingId;
      }

      // Cast rather than looked up because findChildViewById searches only descendants. A
      // container root holding the ten earlier ids but not a RelativeLayout throws
      // ClassCastException here.
      final RelativeLayout rootFrame = (RelativeLayout) rootView;

      id = R.id.swipe_to_refresh_fragment;
      SwipeRefreshLayout swipeToRefreshFragment = ViewBindings.findChildViewById(rootView, id);
      if (swipeToRefreshFragment == null) {
        break missingId;
      }

      id = R.id.toolbar_progress;
      ProgressBar toolbarProgress = ViewBindings.findChildViewById(rootView, id);
      if (toolbarProgress == null) {
        break missingId;
      }

      // The cast root is passed twice, as rootView and as rootFrame, and every other argument was
      // checked non-null above.
      return new FragmentItemListBinding((RelativeLayout) rootView, buttonsContainer,
          itemsListPlaceholder, itemsRecycler, itemsUploadRecycler, navigationCancel, navigationOk,
          orderSelectionArrowIcon, orderSelectionName, orderSelectionSection, placeholderText,
          rootFrame, swipeToRefreshFragment, toolbarProgress);
    }
    // Example: if swipe_to_refresh_fragment is missing, the ten lookups before it succeed and id
    // stays at R.id.swipe_to_refresh_fragment. The message is then the fixed prefix followed by
    // that id's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
