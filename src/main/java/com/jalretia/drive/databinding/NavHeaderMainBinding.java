/*
 * Gives typed access to the nav_header_main layout: a JalretiaAvatarView, two text views and an
 * image view found by id, plus userHeader, which is the LinearLayout root itself. bind checks the
 * four lookups in order and throws on the first absent view, so a returned binding never holds a
 * null field.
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

import com.jalretia.drive.R;
import com.jalretia.zextrasavatar.JalretiaAvatarView;

public final class NavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final JalretiaAvatarView drawerAvatar;

  @NonNull
  public final TextView drawerEmail;

  @NonNull
  public final TextView drawerUserName;

  @NonNull
  public final ImageView editIcon;

  /**
   * The same object as the root returned by getRoot, not a nested LinearLayout.
   */
  @NonNull
  public final LinearLayout userHeader;

  private NavHeaderMainBinding(@NonNull LinearLayout rootView,
      @NonNull JalretiaAvatarView drawerAvatar, @NonNull TextView drawerEmail,
      @NonNull TextView drawerUserName, @NonNull ImageView editIcon,
      @NonNull LinearLayout userHeader) {
    this.rootView = rootView;
    this.drawerAvatar = drawerAvatar;
    this.drawerEmail = drawerEmail;
    this.drawerUserName = drawerUserName;
    this.editIcon = editIcon;
    this.userHeader = userHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the inflated LinearLayout, not parent. When attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    // Only the first missing view is named. If both drawer_email and edit_icon are absent, the
    // block exits at drawer_email and the message names it.
    missingId: {
      id = R.id.drawer_avatar;
      // A view under this id that is not a JalretiaAvatarView throws ClassCastException here
      // instead of reaching the missing-view message.
      JalretiaAvatarView drawerAvatar = ViewBindings.findChildViewById(rootView, id);
      if (drawerAvatar == null) {
        break missingId;
      }

      id = R.id.drawer_email;
      TextView drawerEmail = ViewBindings.findChildViewById(rootView, id);
      if (drawerEmail == null) {
        break missingId;
      }

      id = R.id.drawer_user_name;
      TextView drawerUserName = ViewBindings.findChildViewById(rootView, id);
      if (drawerUserName == null) {
        break missingId;
      }

      id = R.id.edit_icon;
      ImageView editIcon = ViewBindings.findChildViewById(rootView, id);
      if (editIcon == null) {
        break missingId;
      }

      // Comes after the four lookups, so a missing child is reported before a root of the wrong
      // type would raise ClassCastException.
      LinearLayout userHeader = (LinearLayout) rootView;

      // rootView and userHeader receive the same root object.
      return new NavHeaderMainBinding((LinearLayout) rootView, drawerAvatar, drawerEmail,
          drawerUserName, editIcon, userHeader);
    }
    // getResourceName gives the readable name of the id that failed, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
