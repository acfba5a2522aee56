/*
 * Binds the activity_theme_settings layout's info text view, theme spinner and toolbar to final
 * typed fields under a CoordinatorLayout root. Both inflate overloads end in bind, which resolves
 * each view or throws naming the first one that is missing.
 */
package com.jalretia.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.drive.R;

public final class ActivityThemeSettingsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView themeInfoTextView;

  @NonNull
  public final Spinner themeSpinner;

  @NonNull
  public final Toolbar toolbar;

  private ActivityThemeSettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView themeInfoTextView, @NonNull Spinner themeSpinner,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.themeInfoTextView = themeInfoTextView;
    this.themeSpinner = themeSpinner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityThemeSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityThemeSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params for that parent without
    // attaching it. A true attachToParent then requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_theme_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityThemeSettingsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // The lookups run in the order shown. If theme_info_text_view is present but theme_spinner is
    // missing, the exception names theme_spinner and toolbar is never checked.
    missingId: {
      id = R.id.theme_info_text_view;
      TextView themeInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (themeInfoTextView == null) {
        break missingId;
      }

      id = R.id.theme_spinner;
      Spinner themeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (themeSpinner == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The CoordinatorLayout cast happens only after all three views are found, so a root of the
      // wrong type passes every lookup and then throws a ClassCastException here.
      return new ActivityThemeSettingsBinding((CoordinatorLayout) rootView, themeInfoTextView,
          themeSpinner, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
