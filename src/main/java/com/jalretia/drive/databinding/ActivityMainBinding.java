/*
 * Inflates the activity_main layout, whose root is a DrawerLayout, or wraps a view already
 * inflated from it. It exposes the root, a NavigationView, and a LinearLayout version container
 * with its TextView. Inflate feeds bind, which casts the root and then looks up three ids in
 * order. Any missing id stops bind with a NullPointerException that names it.
 */
package com.jalretia.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.jalretia.drive.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Same object as rootView; both come from casting the root passed to bind.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LinearLayout drawerVersionNumberContainer;

  @NonNull
  public final TextView drawerVersionNumberTxt;

  @NonNull
  public final NavigationView navView;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull LinearLayout drawerVersionNumberContainer,
      @NonNull TextView drawerVersionNumberTxt, @NonNull NavigationView navView) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.drawerVersionNumberContainer = drawerVersionNumberContainer;
    this.drawerVersionNumberTxt = drawerVersionNumberTxt;
    this.navView = navView;
  }

  /**
   * Narrows the return type to DrawerLayout, so callers can use drawer methods without a cast.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params during inflation. Attaching happens through addView, so
   * attachToParent true with a null parent throws there.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The cast runs first and assigns no id, so a root of another type fails with
      // ClassCastException rather than the missing-view exception.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.drawer_version_number_container;
      LinearLayout drawerVersionNumberContainer = ViewBindings.findChildViewById(rootView, id);
      if (drawerVersionNumberContainer == null) {
        break missingId;
      }

      id = R.id.drawer_version_number_txt;
      TextView drawerVersionNumberTxt = ViewBindings.findChildViewById(rootView, id);
      if (drawerVersionNumberTxt == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayout) rootView, drawerLayout,
          drawerVersionNumberContainer, drawerVersionNumberTxt, navView);
    }
    // Example: if drawer_version_number_txt is absent, the container lookup passes and id is left
    // at R.id.drawer_version_number_txt. The message then ends in id/drawer_version_number_txt.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
