/*
 * Binds the views of the activity_share_handler layout to typed fields, so an activity can reach
 * its toolbar, progress bar, recycler, placeholder and the two buttons without doing its own
 * lookups. Callers either inflate a new view tree through one of the two inflate methods or hand
 * an existing tree to bind. Both paths end in bind, which resolves every required view and only
 * then builds the instance through the private constructor. All fields are final, so a binding
 * keeps pointing at the same views for its whole lifetime.
 */
package com.jalretia.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.drive.R;

public final class ActivityShareHandlerBinding implements ViewBinding {
  /**
   * Root of the bound tree. bind casts the view it received to CoordinatorLayout only after every
   * lookup has succeeded, so a root of another type gets through the lookups and then fails with a
   * ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout shareButtonsContainer;

  @NonNull
  public final RelativeLayout shareNavigationActivityContainer;

  @NonNull
  public final Button shareNavigationCancel;

  @NonNull
  public final Button shareNavigationOk;

  @NonNull
  public final LinearLayout shareNavigationPlaceholder;

  @NonNull
  public final RecyclerView shareNavigationRecycler;

  @NonNull
  public final Toolbar shareToolbar;

  @NonNull
  public final ProgressBar toolbarProgress;

  /**
   * Private, so the only way to get an instance is through bind, after every view has been found.
   * Each argument is stored as given, with no further checks.
   */
  private ActivityShareHandlerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout shareButtonsContainer,
      @NonNull RelativeLayout shareNavigationActivityContainer,
      @NonNull Button shareNavigationCancel, @NonNull Button shareNavigationOk,
      @NonNull LinearLayout shareNavigationPlaceholder,
      @NonNull RecyclerView shareNavigationRecycler, @NonNull Toolbar shareToolbar,
      @NonNull ProgressBar toolbarProgress) {
    this.rootView = rootView;
    this.shareButtonsContainer = shareButtonsContainer;
    this.shareNavigationActivityContainer = shareNavigationActivityContainer;
    this.shareNavigationCancel = shareNavigationCancel;
    this.shareNavigationOk = shareNavigationOk;
    this.shareNavigationPlaceholder = shareNavigationPlaceholder;
    this.shareNavigationRecycler = shareNavigationRecycler;
    this.shareToolbar = shareToolbar;
    this.toolbarProgress = toolbarProgress;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the inflater gives the returned root no layout
   * params from a parent.
   */
  @NonNull
  public static ActivityShareHandlerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent still goes to the inflater, with attachToRoot false, so that the root's layout
   * params are generated for that parent type. The root is then added by hand. When attachToParent
   * is true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static ActivityShareHandlerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_share_handler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the required views in the fixed order below and stops at the first one that is not
   * found. For example, if share_buttons_container, share_navigation_activity_container and
   * share_navigation_cancel are present but share_navigation_ok is not, the exception names
   * share_navigation_ok and the last four IDs are never looked up.
   */
  @NonNull
  public static ActivityShareHandlerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.share_buttons_container;
      LinearLayout shareButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (shareButtonsContainer == null) {
        break missingId;
      }

      id = R.id.share_navigation_activity_container;
      RelativeLayout shareNavigationActivityContainer = ViewBindings.findChildViewById(rootView, id);
      if (shareNavigationActivityContainer == null) {
        break missingId;
      }

      id = R.id.share_navigation_cancel;
      Button shareNavigationCancel = ViewBindings.findChildViewById(rootView, id);
      if (shareNavigationCancel == null) {
        break missingId;
      }

      id = R.id.share_navigation_ok;
      Button shareNavigationOk = ViewBindings.findChildViewById(rootView, id);
      if (shareNavigationOk == null) {
        break missingId;
      }

      id = R.id.share_navigation_placeholder;
      LinearLayout shareNavigationPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (shareNavigationPlaceholder == null) {
        break missingId;
      }

      id = R.id.share_navigation_recycler;
      RecyclerView shareNavigationRecycler = ViewBindings.findChildViewById(rootView, id);
      if (shareNavigationRecycler == null) {
        break missingId;
      }

      id = R.id.share_toolbar;
      Toolbar shareToolbar = ViewBindings.findChildViewById(rootView, id);
      if (shareToolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_progress;
      ProgressBar toolbarProgress = ViewBindings.findChildViewById(rootView, id);
      if (toolbarProgress == null) {
        break missingId;
      }

      return new ActivityShareHandlerBinding((CoordinatorLayout) rootView, shareButtonsContainer,
          shareNavigationActivityContainer, shareNavigationCancel, shareNavigationOk,
          shareNavigationPlaceholder, shareNavigationRecycler, shareToolbar, toolbarProgress);
    }
    // Reached only through a break, right after a lookup returned null. getResourceName turns the
    // int ID into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
