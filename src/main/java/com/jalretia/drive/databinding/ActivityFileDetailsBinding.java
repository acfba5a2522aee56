/*
 * Binds the activity_file_details layout: a CoordinatorLayout root holding an app bar, a
 * collapsing toolbar, a header image, two gradient views and a toolbar. Both inflate overloads
 * inflate that layout and pass its root to bind. bind checks six ids in order and throws on the
 * first one that is missing. Only bind calls the private constructor, so every public field is
 * set.
 */
package com.jalretia.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.jalretia.drive.R;

public final class ActivityFileDetailsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageView fileImageToolbar;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View gradientBottomDetails;

  @NonNull
  public final View gradientTopDetails;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CollapsingToolbarLayout toolbarFileDetail;

  private ActivityFileDetailsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull ImageView fileImageToolbar,
      @NonNull View gradientBottomDetails, @NonNull View gradientTopDetails,
      @NonNull Toolbar toolbar, @NonNull CollapsingToolbarLayout toolbarFileDetail) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.fileImageToolbar = fileImageToolbar;
    this.gradientBottomDetails = gradientBottomDetails;
    this.gradientTopDetails = gradientTopDetails;
    this.toolbar = toolbar;
    this.toolbarFileDetail = toolbarFileDetail;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFileDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the inflater has no parent from which to
    // build layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFileDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. Attaching is done below, so attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_file_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFileDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.file_image_toolbar;
      ImageView fileImageToolbar = ViewBindings.findChildViewById(rootView, id);
      if (fileImageToolbar == null) {
        break missingId;
      }

      id = R.id.gradient_bottom_details;
      View gradientBottomDetails = ViewBindings.findChildViewById(rootView, id);
      if (gradientBottomDetails == null) {
        break missingId;
      }

      id = R.id.gradient_top_details;
      View gradientTopDetails = ViewBindings.findChildViewById(rootView, id);
      if (gradientTopDetails == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_file_detail;
      CollapsingToolbarLayout toolbarFileDetail = ViewBindings.findChildViewById(rootView, id);
      if (toolbarFileDetail == null) {
        break missingId;
      }

      // The two gradient arguments are both plain View, so swapping them would compile and quietly
      // exchange gradientBottomDetails and gradientTopDetails. The order must follow the
      // constructor's parameters.
      return new ActivityFileDetailsBinding((CoordinatorLayout) rootView, appBar, fileImageToolbar,
          gradientBottomDetails, gradientTopDetails, toolbar, toolbarFileDetail);
    }
    // For example, with app_bar and file_image_toolbar found but gradient_bottom_details missing,
    // id is R.id.gradient_bottom_details here. The three later ids are never checked, and the
    // message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
