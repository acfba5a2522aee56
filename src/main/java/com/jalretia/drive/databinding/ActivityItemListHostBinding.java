/*
 * Inflates the activity_item_list_host layout, or wraps a view already inflated from it, and keeps
 * six of its views in final fields: an AppBarLayout, a SpeedDialView and a SpeedDialOverlayLayout,
 * a FrameLayout, a toolbar and the root CoordinatorLayout. Both inflate overloads route to bind,
 * which checks five ids in order. It constructs the binding only when every id resolves. Otherwise
 * the first unresolved id is turned into its resource name and thrown in a NullPointerException.
 */
package com.jalretia.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;
import com.jalretia.drive.R;

public final class ActivityItemListHostBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final SpeedDialView fab;

  @NonNull
  public final FrameLayout fragmentContainerFrame;

  /**
   * Refers to the root view itself, taken by a cast in bind rather than by id.
   */
  @NonNull
  public final CoordinatorLayout itemListActivityContainer;

  @NonNull
  public final SpeedDialOverlayLayout overlay;

  @NonNull
  public final Toolbar toolbar;

  private ActivityItemListHostBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull SpeedDialView fab,
      @NonNull FrameLayout fragmentContainerFrame,
      @NonNull CoordinatorLayout itemListActivityContainer, @NonNull SpeedDialOverlayLayout overlay,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.fab = fab;
    this.fragmentContainerFrame = fragmentContainerFrame;
    this.itemListActivityContainer = itemListActivityContainer;
    this.overlay = overlay;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument overload with a null parent and no attaching.
   */
  @NonNull
  public static ActivityItemListHostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation uses the parent only for layout params. The addView call attaches afterwards, so
   * attachToParent true requires a non-null parent.
   */
  @NonNull
  public static ActivityItemListHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_item_list_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a CoordinatorLayout holding all five ids beneath it. Otherwise a
   * ClassCastException or the NullPointerException below ends the call.
   */
  @NonNull
  public static ActivityItemListHostBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.fab;
      SpeedDialView fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fragment_container_frame;
      FrameLayout fragmentContainerFrame = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerFrame == null) {
        break missingId;
      }

      // Sits between the fragment_container_frame and overlay lookups with no id change, so it can
      // never be the view reported as missing.
      CoordinatorLayout itemListActivityContainer = (CoordinatorLayout) rootView;

      id = R.id.overlay;
      SpeedDialOverlayLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityItemListHostBinding((CoordinatorLayout) rootView, appBarLayout, fab,
          fragmentContainerFrame, itemListActivityContainer, overlay, toolbar);
    }
    // Example: with overlay absent, id equals R.id.overlay here and the message ends in
    // id/overlay.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
