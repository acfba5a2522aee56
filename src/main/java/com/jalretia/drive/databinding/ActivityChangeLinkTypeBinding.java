/*
 * Binds the activity_change_link_type layout. Its CoordinatorLayout root holds a content
 * LinearLayout, two relative-layout controllers, several image containers and images, a title and
 * message pair of text views, and a toolbar. Either inflate overload inflates that layout and
 * passes its root to bind. bind resolves thirteen ids one by one and builds the instance through
 * the private constructor. The root view fills two fields, rootView and
 * itemLinklActivityContainer, so both point at the same view. The first absent id ends the lookups
 * and becomes a NullPointerException naming that id.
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
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.drive.R;

public final class ActivityChangeLinkTypeBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout activityChangeLinkContent;

  @NonNull
  public final TextView detailsLinkCollaboratorsMessage;

  @NonNull
  public final TextView detailsLinkCollaboratorsTitle;

  @NonNull
  public final ImageView detailsLinkImgCollaborators;

  @NonNull
  public final RelativeLayout detailsLinkImgCollaboratorsContainer;

  /**
   * Not resolved by id; bind assigns the root view to it, so it is the same object getRoot()
   * returns.
   */
  @NonNull
  public final CoordinatorLayout itemLinklActivityContainer;

  @NonNull
  public final ImageView linkDetailTypeCollaboratorsImageView;

  @NonNull
  public final RelativeLayout linkImgCollaboratorsContainer;

  @NonNull
  public final RelativeLayout linkImgPublicContainer;

  @NonNull
  public final RelativeLayout linkSetCollaboratorController;

  @NonNull
  public final RelativeLayout linkSetPublicController;

  @NonNull
  public final ImageView setLinkImgPublic;

  @NonNull
  public final RelativeLayout setLinkImgPublicContainer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind. Parameter order matches the argument order in
   * bind's return. Seven parameters are RelativeLayouts and several are ImageViews, so swapping
   * two of the same type would still compile but would bind the wrong views to the fields.
   */
  private ActivityChangeLinkTypeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout activityChangeLinkContent,
      @NonNull TextView detailsLinkCollaboratorsMessage,
      @NonNull TextView detailsLinkCollaboratorsTitle,
      @NonNull ImageView detailsLinkImgCollaborators,
      @NonNull RelativeLayout detailsLinkImgCollaboratorsContainer,
      @NonNull CoordinatorLayout itemLinklActivityContainer,
      @NonNull ImageView linkDetailTypeCollaboratorsImageView,
      @NonNull RelativeLayout linkImgCollaboratorsContainer,
      @NonNull RelativeLayout linkImgPublicContainer,
      @NonNull RelativeLayout linkSetCollaboratorController,
      @NonNull RelativeLayout linkSetPublicController, @NonNull ImageView setLinkImgPublic,
      @NonNull RelativeLayout setLinkImgPublicContainer, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.activityChangeLinkContent = activityChangeLinkContent;
    this.detailsLinkCollaboratorsMessage = detailsLinkCollaboratorsMessage;
    this.detailsLinkCollaboratorsTitle = detailsLinkCollaboratorsTitle;
    this.detailsLinkImgCollaborators = detailsLinkImgCollaborators;
    this.detailsLinkImgCollaboratorsContainer = detailsLinkImgCollaboratorsContainer;
    this.itemLinklActivityContainer = itemLinklActivityContainer;
    this.linkDetailTypeCollaboratorsImageView = linkDetailTypeCollaboratorsImageView;
    this.linkImgCollaboratorsContainer = linkImgCollaboratorsContainer;
    this.linkImgPublicContainer = linkImgPublicContainer;
    this.linkSetCollaboratorController = linkSetCollaboratorController;
    this.linkSetPublicController = linkSetPublicController;
    this.setLinkImgPublic = setLinkImgPublic;
    this.setLinkImgPublicContainer = setLinkImgPublicContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangeLinkTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the inflater has no parent from which to
    // build layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangeLinkTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only shapes the root's layout params here. Attaching happens below, so
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_change_link_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangeLinkTypeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // This is the first id checked, so when several views are missing the error always names the
      // earliest one in this sequence.
      id = R.id.activity_change_link_content;
      LinearLayout activityChangeLinkContent = ViewBindings.findChildViewById(rootView, id);
      if (activityChangeLinkContent == null) {
        break missingId;
      }

      id = R.id.details_link_collaborators_message;
      TextView detailsLinkCollaboratorsMessage = ViewBindings.findChildViewById(rootView, id);
      if (detailsLinkCollaboratorsMessage == null) {
        break missingId;
      }

      id = R.id.details_link_collaborators_title;
      TextView detailsLinkCollaboratorsTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailsLinkCollaboratorsTitle == null) {
        break missingId;
      }

      id = R.id.details_link_img_collaborators;
      ImageView detailsLinkImgCollaborators = ViewBindings.findChildViewById(rootView, id);
      if (detailsLinkImgCollaborators == null) {
        break missingId;
      }

      id = R.id.details_link_img_collaborators_container;
      RelativeLayout detailsLinkImgCollaboratorsContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailsLinkImgCollaboratorsContainer == null) {
        break missingId;
      }

      // The cast sits in the middle of the lookups. If the five ids above are found and the root
      // is not a CoordinatorLayout, a ClassCastException is thrown here before the remaining eight
      // ids are checked.
      CoordinatorLayout itemLinklActivityContainer = (CoordinatorLayout) rootView;

      id = R.id.link_detail_type_collaborators_imageView;
      ImageView linkDetailTypeCollaboratorsImageView = ViewBindings.findChildViewById(rootView, id);
      if (linkDetailTypeCollaboratorsImageView == null) {
        break missingId;
      }

      id = R.id.link_img_collaborators_container;
      RelativeLayout linkImgCollaboratorsContainer = ViewBindings.findChildViewById(rootView, id);
      if (linkImgCollaboratorsContainer == null) {
        break missingId;
      }

      id = R.id.link_img_public_container;
      RelativeLayout linkImgPublicContainer = ViewBindings.findChildViewById(rootView, id);
      if (linkImgPublicContainer == null) {
        break missingId;
      }

      id = R.id.link_set_collaborator_controller;
      RelativeLayout linkSetCollaboratorController = ViewBindings.findChildViewById(rootView, id);
      if (linkSetCollaboratorController == null) {
        break missingId;
      }

      id = R.id.link_set_public_controller;
      RelativeLayout linkSetPublicController = ViewBindings.findChildViewById(rootView, id);
      if (linkSetPublicController == null) {
        break missingId;
      }

      id = R.id.set_link_img_public;
      ImageView setLinkImgPublic = ViewBindings.findChildViewById(rootView, id);
      if (setLinkImgPublic == null) {
        break missingId;
      }

      id = R.id.set_link_img_public_container;
      RelativeLayout setLinkImgPublicContainer = ViewBindings.findChildViewById(rootView, id);
      if (setLinkImgPublicContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast root and itemLinklActivityContainer are passed as separate arguments but are the
      // same object.
      return new ActivityChangeLinkTypeBinding((CoordinatorLayout) rootView, activityChangeLinkContent,
          detailsLinkCollaboratorsMessage, detailsLinkCollaboratorsTitle, detailsLinkImgCollaborators,
          detailsLinkImgCollaboratorsContainer, itemLinklActivityContainer, linkDetailTypeCollaboratorsImageView,
          linkImgCollaboratorsContainer, linkImgPublicContainer, linkSetCollaboratorController,
          linkSetPublicController, setLinkImgPublic, setLinkImgPublicContainer, toolbar);
    }
    // For example, if every id through link_detail_type_collaborators_imageView is found but
    // link_img_collaborators_container is absent, id holds R.id.link_img_collaborators_container
    // here. The six ids after it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException whose message carries the full resource name from
    // getResourceName, not the numeric id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
