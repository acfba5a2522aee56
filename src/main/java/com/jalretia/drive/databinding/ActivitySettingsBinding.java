/*
 * Inflates the activity_settings layout, or wraps a view already inflated from it, and keeps ten
 * views in final fields, one of them the root. They are two ArcProgress gauges, four text views, a
 * MaterialButton, a LinearLayout container, the toolbar and the root. Both inflate overloads end
 * in bind, which resolves nine ids in a fixed order and calls the private constructor only when
 * all succeed. The root must be a CoordinatorLayout, since bind casts it to fill both rootView and
 * settingsActivityContainer. A missing view stops bind with a NullPointerException naming the
 * first absent id.
 */
package com.jalretia.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.material.button.MaterialButton;
import com.jalretia.drive.R;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ArcProgress arcProgressDiskSpace;

  @NonNull
  public final ArcProgress arcProgressDriveSpace;

  @NonNull
  public final MaterialButton clearLocalDataButton;

  @NonNull
  public final TextView diskSpaceInfoTextView;

  @NonNull
  public final TextView driveSpaceInfoTextView;

  /**
   * Aliases rootView; no id lookup backs it.
   */
  @NonNull
  public final CoordinatorLayout settingsActivityContainer;

  @NonNull
  public final TextView settingsDriveStorageTitle;

  @NonNull
  public final LinearLayout settingsMainContainer;

  @NonNull
  public final TextView settingsStorageTitle;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Parameter order must match the argument order in bind. The two ArcProgress and four TextView
   * parameters share types, so a swapped pair would still compile and bind the wrong views.
   */
  private ActivitySettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ArcProgress arcProgressDiskSpace, @NonNull ArcProgress arcProgressDriveSpace,
      @NonNull MaterialButton clearLocalDataButton, @NonNull TextView diskSpaceInfoTextView,
      @NonNull TextView driveSpaceInfoTextView,
      @NonNull CoordinatorLayout settingsActivityContainer,
      @NonNull TextView settingsDriveStorageTitle, @NonNull LinearLayout settingsMainContainer,
      @NonNull TextView settingsStorageTitle, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.arcProgressDiskSpace = arcProgressDiskSpace;
    this.arcProgressDriveSpace = arcProgressDriveSpace;
    this.clearLocalDataButton = clearLocalDataButton;
    this.diskSpaceInfoTextView = diskSpaceInfoTextView;
    this.driveSpaceInfoTextView = driveSpaceInfoTextView;
    this.settingsActivityContainer = settingsActivityContainer;
    this.settingsDriveStorageTitle = settingsDriveStorageTitle;
    this.settingsMainContainer = settingsMainContainer;
    this.settingsStorageTitle = settingsStorageTitle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach the result.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only for layout params during inflation. Attaching is done by addView,
   * which needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Example: if arc_progress_disk_space is found but arc_progress_drive_space is not, id holds
    // R.id.arc_progress_drive_space at the break. That name is the one reported, and the later
    // views are never looked up.
    missingId: {
      id = R.id.arc_progress_disk_space;
      ArcProgress arcProgressDiskSpace = ViewBindings.findChildViewById(rootView, id);
      if (arcProgressDiskSpace == null) {
        break missingId;
      }

      id = R.id.arc_progress_drive_space;
      ArcProgress arcProgressDriveSpace = ViewBindings.findChildViewById(rootView, id);
      if (arcProgressDriveSpace == null) {
        break missingId;
      }

      id = R.id.clear_local_data_button;
      MaterialButton clearLocalDataButton = ViewBindings.findChildViewById(rootView, id);
      if (clearLocalDataButton == null) {
        break missingId;
      }

      id = R.id.disk_space_info_text_view;
      TextView diskSpaceInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (diskSpaceInfoTextView == null) {
        break missingId;
      }

      id = R.id.drive_space_info_text_view;
      TextView driveSpaceInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (driveSpaceInfoTextView == null) {
        break missingId;
      }

      // A cast with no id change, placed between the drive_space_info_text_view and
      // settings_drive_storage_title lookups. It fails with ClassCastException if the root is not
      // a CoordinatorLayout.
      CoordinatorLayout settingsActivityContainer = (CoordinatorLayout) rootView;

      id = R.id.settings_drive_storage_title;
      TextView settingsDriveStorageTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsDriveStorageTitle == null) {
        break missingId;
      }

      id = R.id.settings_main_container;
      LinearLayout settingsMainContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsMainContainer == null) {
        break missingId;
      }

      id = R.id.settings_storage_title;
      TextView settingsStorageTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsStorageTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivitySettingsBinding((CoordinatorLayout) rootView, arcProgressDiskSpace,
          arcProgressDriveSpace, clearLocalDataButton, diskSpaceInfoTextView,
          driveSpaceInfoTextView, settingsActivityContainer, settingsDriveStorageTitle,
          settingsMainContainer, settingsStorageTitle, toolbar);
    }
    // Reached only through a break. getResourceName gives the package:type/entry form of the
    // failed id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
