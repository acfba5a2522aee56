/*
 * Inflates the activity_file_settings layout, or wraps a view already inflated from it, and holds
 * seven of its views in final typed fields: three switches, two text views, the toolbar and the
 * root itself. Both inflate overloads end in bind, which looks up six ids under the root in a
 * fixed order. It builds an instance only when all six are found, so a returned binding never
 * holds a null view. A failed lookup ends in a NullPointerException that names the missing id.
 */
package com.jalretia.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.drive.R;

public final class ActivityFileSettingsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final SwitchCompat compressMediaOnUploadSwitch;

  @NonNull
  public final TextView downloadSettingsTitle;

  /**
   * Same object as the root. Bind gets it by casting rootView, not by an id lookup.
   */
  @NonNull
  public final CoordinatorLayout fileSettingsActivityContainer;

  @NonNull
  public final SwitchCompat onlyOnWifiSwitch;

  @NonNull
  public final SwitchCompat showCompressionChooseDialogSwitch;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView uploadSettingsTitle;

  /**
   * Arguments are positional and mirror the field order. The three SwitchCompat and two TextView
   * parameters share types, so the call in bind must keep the same order; a swap would still
   * compile.
   */
  private ActivityFileSettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull SwitchCompat compressMediaOnUploadSwitch,
      @NonNull TextView downloadSettingsTitle,
      @NonNull CoordinatorLayout fileSettingsActivityContainer,
      @NonNull SwitchCompat onlyOnWifiSwitch,
      @NonNull SwitchCompat showCompressionChooseDialogSwitch, @NonNull Toolbar toolbar,
      @NonNull TextView uploadSettingsTitle) {
    this.rootView = rootView;
    this.compressMediaOnUploadSwitch = compressMediaOnUploadSwitch;
    this.downloadSettingsTitle = downloadSettingsTitle;
    this.fileSettingsActivityContainer = fileSettingsActivityContainer;
    this.onlyOnWifiSwitch = onlyOnWifiSwitch;
    this.showCompressionChooseDialogSwitch = showCompressionChooseDialogSwitch;
    this.toolbar = toolbar;
    this.uploadSettingsTitle = uploadSettingsTitle;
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
  public static ActivityFileSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only for layout params during inflation, and attachToRoot is always false.
   * Attaching is done by addView, which needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static ActivityFileSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_file_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFileSettingsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Example: if the layout lacks only_on_wifi_switch, the first two lookups pass and id becomes
    // R.id.only_on_wifi_switch. The break then skips the return, and the exception names that id.
    missingId: {
      id = R.id.compress_media_on_upload_switch;
      SwitchCompat compressMediaOnUploadSwitch = ViewBindings.findChildViewById(rootView, id);
      if (compressMediaOnUploadSwitch == null) {
        break missingId;
      }

      id = R.id.download_settings_title;
      TextView downloadSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (downloadSettingsTitle == null) {
        break missingId;
      }

      // A cast, not a lookup: it throws ClassCastException if the root is not a CoordinatorLayout,
      // before the remaining ids are checked.
      CoordinatorLayout fileSettingsActivityContainer = (CoordinatorLayout) rootView;

      id = R.id.only_on_wifi_switch;
      SwitchCompat onlyOnWifiSwitch = ViewBindings.findChildViewById(rootView, id);
      if (onlyOnWifiSwitch == null) {
        break missingId;
      }

      id = R.id.show_compression_choose_dialog_switch;
      SwitchCompat showCompressionChooseDialogSwitch = ViewBindings.findChildViewById(rootView, id);
      if (showCompressionChooseDialogSwitch == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.upload_settings_title;
      TextView uploadSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (uploadSettingsTitle == null) {
        break missingId;
      }

      return new ActivityFileSettingsBinding((CoordinatorLayout) rootView,
          compressMediaOnUploadSwitch, downloadSettingsTitle, fileSettingsActivityContainer,
          onlyOnWifiSwitch, showCompressionChooseDialogSwitch, toolbar, uploadSettingsTitle);
    }
    // getResourceName converts the failed id into its readable package:type/entry form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
