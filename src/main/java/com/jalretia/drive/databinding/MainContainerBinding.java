/*
 * Exposes the main_container layout's app bar, tab strip, toolbar, CustomViewPager, SpeedDialView
 * and its overlay as typed fields, with the CoordinatorLayout root also published as
 * mainContainer. inflate builds the hierarchy and passes its root to bind. bind resolves six
 * children by id in order and throws a NullPointerException naming the first one absent; the
 * constructor runs only when all six resolve.
 */
package com.jalretia.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;
import com.jalretia.drive.Extend.CustomViewPager;
import com.jalretia.drive.R;

public final class MainContainerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final SpeedDialView fab;

  /**
   * Same object as the private rootView: the root is cast and stored here rather than found by id.
   */
  @NonNull
  public final CoordinatorLayout mainContainer;

  @NonNull
  public final SpeedDialOverlayLayout overlay;

  @NonNull
  public final TabLayout tabsMain;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CustomViewPager viewpagerMain;

  private MainContainerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull SpeedDialView fab,
      @NonNull CoordinatorLayout mainContainer, @NonNull SpeedDialOverlayLayout overlay,
      @NonNull TabLayout tabsMain, @NonNull Toolbar toolbar,
      @NonNull CustomViewPager viewpagerMain) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.fab = fab;
    this.mainContainer = mainContainer;
    this.overlay = overlay;
    this.tabsMain = tabsMain;
    this.toolbar = toolbar;
    this.viewpagerMain = viewpagerMain;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's CoordinatorLayout root, which bind casts.
    // Attaching happens afterwards through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.main_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainContainerBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    // For example, a layout lacking both toolbar and viewpager_main reports toolbar, because the
    // block exits at the toolbar check before the pager's id is stored.
    missingId: {
      id = R.id.app_bar_layout;
      // findChildViewById searches below the root, not the root itself, so each of these ids must
      // be on a descendant. A match of another class throws ClassCastException here.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.fab;
      SpeedDialView fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // The root carries the mainContainer id, so it is cast instead of looked up. A root that is
      // not a CoordinatorLayout throws ClassCastException here.
      CoordinatorLayout mainContainer = (CoordinatorLayout) rootView;

      id = R.id.overlay;
      SpeedDialOverlayLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.tabs_main;
      TabLayout tabsMain = ViewBindings.findChildViewById(rootView, id);
      if (tabsMain == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewpager_main;
      CustomViewPager viewpagerMain = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerMain == null) {
        break missingId;
      }

      // Only reached with all six children present. The root fills both rootView and
      // mainContainer.
      return new MainContainerBinding((CoordinatorLayout) rootView, appBarLayout, fab,
          mainContainer, overlay, tabsMain, toolbar, viewpagerMain);
    }
    // Names the view whose lookup broke out of the block, using the id stored just before that
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
