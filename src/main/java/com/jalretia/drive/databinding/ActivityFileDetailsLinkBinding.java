/*
 * Inflates the activity_file_details_link layout, or wraps a view already inflated from it, and
 * exposes fifteen of its views as final typed fields. Both inflate overloads end in bind. Bind
 * finds each view by id under the root in a fixed order and calls the private constructor only
 * after every lookup succeeds, so a returned binding never holds a null view. If a lookup fails,
 * bind stops at that view and throws a NullPointerException naming its resource id. The root must
 * be a CoordinatorLayout, because bind casts it for both rootView and itemLinklActivityContainer.
 */
package com.jalretia.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalretia.drive.Components.BottomSheetListItem;
import com.jalretia.drive.R;

public final class ActivityFileDetailsLinkBinding implements ViewBinding {
  /**
   * Root of the hierarchy. getRoot returns it as a CoordinatorLayout, which narrows the View that
   * ViewBinding.getRoot declares, so callers need no cast.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout activityChangeLinkContent;

  @NonNull
  public final ImageView detailsLinkImg;

  @NonNull
  public final TextView detailsLinkTitle;

  @NonNull
  public final TextInputEditText edtPasswordLink;

  @NonNull
  public final TextInputLayout edtPasswordLinkContainer;

  /**
   * Same object as rootView. Bind takes it by casting the root rather than by an id lookup, so it
   * has no null check and never appears in the missing-view message.
   */
  @NonNull
  public final CoordinatorLayout itemLinklActivityContainer;

  @NonNull
  public final LinearLayout linkDetailAction;

  @NonNull
  public final MaterialButton linkDetailCancel;

  @NonNull
  public final MaterialButton linkDetailSave;

  @NonNull
  public final LinearLayout linkDetailTypeContainer;

  @NonNull
  public final ImageView linkDetailTypeImageView;

  @NonNull
  public final RelativeLayout linkSetCollaboratorController;

  @NonNull
  public final BottomSheetListItem shareLinkItem;

  @NonNull
  public final SwitchCompat switchPasswordLink;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Arguments are positional and follow the field order. Several share a type (two ImageViews, two
   * MaterialButtons, three LinearLayouts), so a swapped argument in bind would still compile.
   * Adding a view means keeping this list, the assignments and the call in bind aligned.
   */
  private ActivityFileDetailsLinkBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout activityChangeLinkContent, @NonNull ImageView detailsLinkImg,
      @NonNull TextView detailsLinkTitle, @NonNull TextInputEditText edtPasswordLink,
      @NonNull TextInputLayout edtPasswordLinkContainer,
      @NonNull CoordinatorLayout itemLinklActivityContainer,
      @NonNull LinearLayout linkDetailAction, @NonNull MaterialButton linkDetailCancel,
      @NonNull MaterialButton linkDetailSave, @NonNull LinearLayout linkDetailTypeContainer,
      @NonNull ImageView linkDetailTypeImageView,
      @NonNull RelativeLayout linkSetCollaboratorController,
      @NonNull BottomSheetListItem shareLinkItem, @NonNull SwitchCompat switchPasswordLink,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.activityChangeLinkContent = activityChangeLinkContent;
    this.detailsLinkImg = detailsLinkImg;
    this.detailsLinkTitle = detailsLinkTitle;
    this.edtPasswordLink = edtPasswordLink;
    this.edtPasswordLinkContainer = edtPasswordLinkContainer;
    this.itemLinklActivityContainer = itemLinklActivityContainer;
    this.linkDetailAction = linkDetailAction;
    this.linkDetailCancel = linkDetailCancel;
    this.linkDetailSave = linkDetailSave;
    this.linkDetailTypeContainer = linkDetailTypeContainer;
    this.linkDetailTypeImageView = linkDetailTypeImageView;
    this.linkSetCollaboratorController = linkSetCollaboratorController;
    this.shareLinkItem = shareLinkItem;
    this.switchPasswordLink = switchPasswordLink;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is left unattached and no parent is available to build
   * layout params for it.
   */
  @NonNull
  public static ActivityFileDetailsLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so that layout params are built for the root, and
   * attachToRoot is always false. Attaching is done by the addView call below, so passing
   * attachToParent true with a null parent throws a NullPointerException there.
   */
  @NonNull
  public static ActivityFileDetailsLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_file_details_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects a view inflated from this layout, such as the one inflate produces. A root that is not
   * a CoordinatorLayout fails with a ClassCastException at the casts, not with the missing-view
   * exception.
   */
  @NonNull
  public static ActivityFileDetailsLinkBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Example: if every view up to link_detail_cancel is found but link_detail_save is not, id
    // holds R.id.link_detail_save when the break skips the return, and the thrown message ends in
    // id/link_detail_save.
    missingId: {
      id = R.id.activity_change_link_content;
      LinearLayout activityChangeLinkContent = ViewBindings.findChildViewById(rootView, id);
      if (activityChangeLinkContent == null) {
        break missingId;
      }

      id = R.id.details_link_img;
      ImageView detailsLinkImg = ViewBindings.findChildViewById(rootView, id);
      if (detailsLinkImg == null) {
        break missingId;
      }

      id = R.id.details_link_title;
      TextView detailsLinkTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailsLinkTitle == null) {
        break missingId;
      }

      id = R.id.edt_passwordLink;
      TextInputEditText edtPasswordLink = ViewBindings.findChildViewById(rootView, id);
      if (edtPasswordLink == null) {
        break missingId;
      }

      id = R.id.edtPasswordLinkContainer;
      TextInputLayout edtPasswordLinkContainer = ViewBindings.findChildViewById(rootView, id);
      if (edtPasswordLinkContainer == null) {
        break missingId;
      }

      // No id change here, since the container is the root itself. The next lookup reassigns id
      // before it searches, so a failure there still reports the correct name.
      CoordinatorLayout itemLinklActivityContainer = (CoordinatorLayout) rootView;

      id = R.id.link_detail_action;
      LinearLayout linkDetailAction = ViewBindings.findChildViewById(rootView, id);
      if (linkDetailAction == null) {
        break missingId;
      }

      id = R.id.link_detail_cancel;
      MaterialButton linkDetailCancel = ViewBindings.findChildViewById(rootView, id);
      if (linkDetailCancel == null) {
        break missingId;
      }

      id = R.id.link_detail_save;
      MaterialButton linkDetailSave = ViewBindings.findChildViewById(rootView, id);
      if (linkDetailSave == null) {
        break missingId;
      }

      id = R.id.link_detail_type_container;
      LinearLayout linkDetailTypeContainer = ViewBindings.findChildViewById(rootView, id);
      if (linkDetailTypeContainer == null) {
        break missingId;
      }

      id = R.id.link_detail_type_image_view;
      ImageView linkDetailTypeImageView = ViewBindings.findChildViewById(rootView, id);
      if (linkDetailTypeImageView == null) {
        break missingId;
      }

      id = R.id.link_set_collaborator_controller;
      RelativeLayout linkSetCollaboratorController = ViewBindings.findChildViewById(rootView, id);
      if (linkSetCollaboratorController == null) {
        break missingId;
      }

      id = R.id.share_link_item;
      BottomSheetListItem shareLinkItem = ViewBindings.findChildViewById(rootView, id);
      if (shareLinkItem == null) {
        break missingId;
      }

      id = R.id.switch_password_link;
      SwitchCompat switchPasswordLink = ViewBindings.findChildViewById(rootView, id);
      if (switchPasswordLink == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast again for the rootView parameter, which is why rootView and
      // itemLinklActivityContainer end up as one object.
      return new ActivityFileDetailsLinkBinding((CoordinatorLayout) rootView,
          activityChangeLinkContent, detailsLinkImg, detailsLinkTitle, edtPasswordLink,
          edtPasswordLinkContainer, itemLinklActivityContainer, linkDetailAction, linkDetailCancel,
          linkDetailSave, linkDetailTypeContainer, linkDetailTypeImageView,
          linkSetCollaboratorController, shareLinkItem, switchPasswordLink, toolbar);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
