/*
 * Turns the content_file_details layout, whose root must be a NestedScrollView, into one object
 * with thirty typed fields. inflate loads the layout and passes its root to bind. bind looks up
 * twenty-nine child ids in a fixed order and casts the root midway for itemdetailsLayout. It calls
 * the private constructor only once every lookup has returned a view. Otherwise the first id that
 * finds nothing ends bind with a NullPointerException carrying that id's resource name, so a
 * partly filled binding is never returned.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.drive.Components.BottomSheetListItem;
import com.jalretia.drive.R;

public final class ContentFileDetailsBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the same cast root here and as itemdetailsLayout, so the two
   * fields are one object.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final RelativeLayout collaboratorContainerTitle;

  @NonNull
  public final TextView collaboratorListTitle;

  @NonNull
  public final RecyclerView collaboratorsListRecycler;

  @NonNull
  public final ImageView detailsAddCollaboratorImg;

  @NonNull
  public final TextView detailsAddCollaboratorTitle;

  @NonNull
  public final ImageView detailsLinkImg;

  @NonNull
  public final TextView detailsLinkText;

  @NonNull
  public final TextView fileCreatorName;

  @NonNull
  public final LinearLayout fileDetailsCreatorContainer;

  /**
   * Typed as BottomSheetListItem, so the view under file_details_description must be that class or
   * a subclass. Any other view there makes the assignment in bind throw ClassCastException instead
   * of the missing-id NullPointerException.
   */
  @NonNull
  public final BottomSheetListItem fileDetailsDescription;

  @NonNull
  public final TextView fileDetailsDimension;

  @NonNull
  public final LinearLayout fileDetailsDimensionContainer;

  @NonNull
  public final LinearLayout fileDetailsLastModifiedContainer;

  @NonNull
  public final TextView fileDetailsOwner;

  @NonNull
  public final LinearLayout fileDetailsOwnerContainer;

  @NonNull
  public final LinearLayout fileDetailsPositionContainer;

  @NonNull
  public final LinearLayout fileDetailsStateContainer;

  @NonNull
  public final LinearLayout fileDetailsTypeContainer;

  @NonNull
  public final LinearLayout fileInfoContainer;

  @NonNull
  public final TextView fileLastModified;

  @NonNull
  public final TextView fileLinkType;

  @NonNull
  public final ImageView fileLinkTypeImageView;

  @NonNull
  public final TextView filePosition;

  @NonNull
  public final TextView fileState;

  @NonNull
  public final TextView fileType;

  /**
   * This is the root view itself, not a child, and is reachable both here and through getRoot.
   */
  @NonNull
  public final NestedScrollView itemdetailsLayout;

  @NonNull
  public final TextView linkSectionTitle;

  @NonNull
  public final ImageView positionImage;

  @NonNull
  public final RelativeLayout publicLinkContainer;

  @NonNull
  public final RelativeLayout publicLinkSection;

  /**
   * Parameters follow the fields' alphabetical order, and many share a type (eight are
   * LinearLayout). Swapping two neighbours would still compile but wire the wrong view, so keep
   * this list and the call in bind in step.
   */
  private ContentFileDetailsBinding(@NonNull NestedScrollView rootView,
      @NonNull RelativeLayout collaboratorContainerTitle,
      @NonNull TextView collaboratorListTitle,
      @NonNull RecyclerView collaboratorsListRecycler,
      @NonNull ImageView detailsAddCollaboratorImg,
      @NonNull TextView detailsAddCollaboratorTitle, @NonNull ImageView detailsLinkImg,
      @NonNull TextView detailsLinkText, @NonNull TextView fileCreatorName,
      @NonNull LinearLayout fileDetailsCreatorContainer,
      @NonNull BottomSheetListItem fileDetailsDescription,
      @NonNull TextView fileDetailsDimension,
      @NonNull LinearLayout fileDetailsDimensionContainer,
      @NonNull LinearLayout fileDetailsLastModifiedContainer,
      @NonNull TextView fileDetailsOwner, @NonNull LinearLayout fileDetailsOwnerContainer,
      @NonNull LinearLayout fileDetailsPositionContainer,
      @NonNull LinearLayout fileDetailsStateContainer,
      @NonNull LinearLayout fileDetailsTypeContainer, @NonNull LinearLayout fileInfoContainer,
      @NonNull TextView fileLastModified, @NonNull TextView fileLinkType,
      @NonNull ImageView fileLinkTypeImageView, @NonNull TextView filePosition,
      @NonNull TextView fileState, @NonNull TextView fileType,
      @NonNull NestedScrollView itemdetailsLayout, @NonNull TextView linkSectionTitle,
      @NonNull ImageView positionImage, @NonNull RelativeLayout publicLinkContainer,
      @NonNull RelativeLayout publicLinkSection) {
    this.rootView = rootView;
    this.collaboratorContainerTitle = collaboratorContainerTitle;
    this.collaboratorListTitle = collaboratorListTitle;
    this.collaboratorsListRecycler = collaboratorsListRecycler;
    this.detailsAddCollaboratorImg = detailsAddCollaboratorImg;
    this.detailsAddCollaboratorTitle = detailsAddCollaboratorTitle;
    this.detailsLinkImg = detailsLinkImg;
    this.detailsLinkText = detailsLinkText;
    this.fileCreatorName = fileCreatorName;
    this.fileDetailsCreatorContainer = fileDetailsCreatorContainer;
    this.fileDetailsDescription = fileDetailsDescription;
    this.fileDetailsDimension = fileDetailsDimension;
    this.fileDetailsDimensionContainer = fileDetailsDimensionContainer;
    this.fileDetailsLastModifiedContainer = fileDetailsLastModifiedContainer;
    this.fileDetailsOwner = fileDetailsOwner;
    this.fileDetailsOwnerContainer = fileDetailsOwnerContainer;
    this.fileDetailsPositionContainer = fileDetailsPositionContainer;
    this.fileDetailsStateContainer = fileDetailsStateContainer;
    this.fileDetailsTypeContainer = fileDetailsTypeContainer;
    this.fileInfoContainer = fileInfoContainer;
    this.fileLastModified = fileLastModified;
    this.fileLinkType = fileLinkType;
    this.fileLinkTypeImageView = fileLinkTypeImageView;
    this.filePosition = filePosition;
    this.fileState = fileState;
    this.fileType = fileType;
    this.itemdetailsLayout = itemdetailsLayout;
    this.linkSectionTitle = linkSectionTitle;
    this.positionImage = positionImage;
    this.publicLinkContainer = publicLinkContainer;
    this.publicLinkSection = publicLinkSection;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Returns the scroll view that bind was given; on the inflate path that is the freshly
    // inflated layout root.
    return rootView;
  }

  @NonNull
  public static ContentFileDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentFileDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout parameters for that
    // parent without adding the view. The optional addView below does the attaching and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.content_file_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the inflated layout's own root in both cases, never the parent, so its
    // NestedScrollView cast applies to the new view.
    return bind(root);
  }

  /**
   * Also usable on a view inflated elsewhere, as long as its root is a NestedScrollView and it
   * holds all twenty-nine child ids with matching view classes.
   */
  @NonNull
  public static ContentFileDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching, so a break leaves id at the failing lookup and the code
    // after this block reports exactly that view.
    missingId: {
      // findChildViewById returns null when the root is not a ViewGroup, so a root that is not a
      // container stops at this first lookup rather than at the cast further down.
      id = R.id.collaborator_container_title;
      RelativeLayout collaboratorContainerTitle = ViewBindings.findChildViewById(rootView, id);
      if (collaboratorContainerTitle == null) {
        break missingId;
      }

      id = R.id.collaborator_list_title;
      TextView collaboratorListTitle = ViewBindings.findChildViewById(rootView, id);
      if (collaboratorListTitle == null) {
        break missingId;
      }

      id = R.id.collaborators_list_recycler;
      RecyclerView collaboratorsListRecycler = ViewBindings.findChildViewById(rootView, id);
      if (collaboratorsListRecycler == null) {
        break missingId;
      }

      id = R.id.details_add_collaborator_img;
      ImageView detailsAddCollaboratorImg = ViewBindings.findChildViewById(rootView, id);
      if (detailsAddCollaboratorImg == null) {
        break missingId;
      }

      id = R.id.details_add_collaborator_title;
      TextView detailsAddCollaboratorTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailsAddCollaboratorTitle == null) {
        break missingId;
      }

      id = R.id.details_link_img;
      ImageView detailsLinkImg = ViewBindings.findChildViewById(rootView, id);
      if (detailsLinkImg == null) {
        break missingId;
      }

      id = R.id.details_link_text;
      TextView detailsLinkText = ViewBindings.findChildViewById(rootView, id);
      if (detailsLinkText == null) {
        break missingId;
      }

      id = R.id.file_creator_name;
      TextView fileCreatorName = ViewBindings.findChildViewById(rootView, id);
      if (fileCreatorName == null) {
        break missingId;
      }

      id = R.id.file_details_creator_container;
      LinearLayout fileDetailsCreatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (fileDetailsCreatorContainer == null) {
        break missingId;
      }

      id = R.id.file_details_description;
      BottomSheetListItem fileDetailsDescription = ViewBindings.findChildViewById(rootView, id);
      if (fileDetailsDescription == null) {
        break missingId;
      }

      id = R.id.file_details_dimension;
      TextView fileDetailsDimension = ViewBindings.findChildViewById(rootView, id);
      if (fileDetailsDimension == null) {
        break missingId;
      }

      id = R.id.file_details_dimension_container;
      LinearLayout fileDetailsDimensionContainer = ViewBindings.findChildViewById(rootView, id);
      if (fileDetailsDimensionContainer == null) {
        break missingId;
      }

      id = R.id.file_details_last_modified_container;
      LinearLayout fileDetailsLastModifiedContainer = ViewBindings.findChildViewById(rootView, id);
      if (fileDetailsLastModifiedContainer == null) {
        break missingId;
      }

      id = R.id.file_details_owner;
      TextView fileDetailsOwner = ViewBindings.findChildViewById(rootView, id);
      if (fileDetailsOwner == null) {
        break missingId;
      }

      id = R.id.file_details_owner_container;
      LinearLayout fileDetailsOwnerContainer = ViewBindings.findChildViewById(rootView, id);
      if (fileDetailsOwnerContainer == null) {
        break missingId;
      }

      id = R.id.file_details_position_container;
      LinearLayout fileDetailsPositionContainer = ViewBindings.findChildViewById(rootView, id);
      if (fileDetailsPositionContainer == null) {
        break missingId;
      }

      id = R.id.file_details_state_container;
      LinearLayout fileDetailsStateContainer = ViewBindings.findChildViewById(rootView, id);
      if (fileDetailsStateContainer == null) {
        break missingId;
      }

      id = R.id.file_details_type_container;
      LinearLayout fileDetailsTypeContainer = ViewBindings.findChildViewById(rootView, id);
      if (fileDetailsTypeContainer == null) {
        break missingId;
      }

      id = R.id.file_info_container;
      LinearLayout fileInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (fileInfoContainer == null) {
        break missingId;
      }

      id = R.id.file_last_modified;
      TextView fileLastModified = ViewBindings.findChildViewById(rootView, id);
      if (fileLastModified == null) {
        break missingId;
      }

      id = R.id.file_link_type;
      TextView fileLinkType = ViewBindings.findChildViewById(rootView, id);
      if (fileLinkType == null) {
        break missingId;
      }

      id = R.id.file_link_type_image_view;
      ImageView fileLinkTypeImageView = ViewBindings.findChildViewById(rootView, id);
      if (fileLinkTypeImageView == null) {
        break missingId;
      }

      id = R.id.file_position;
      TextView filePosition = ViewBindings.findChildViewById(rootView, id);
      if (filePosition == null) {
        break missingId;
      }

      id = R.id.file_state;
      TextView fileState = ViewBindings.findChildViewById(rootView, id);
      if (fileState == null) {
        break missingId;
      }

      id = R.id.file_type;
      TextView fileType = ViewBindings.findChildViewById(rootView, id);
      if (fileType == null) {
        break missingId;
      }

      // Taken from the root instead of a lookup because findChildViewById searches only
      // descendants. Coming after the fileType lookup, this cast throws ClassCastException only
      // when the root is a container holding all earlier ids but is not a NestedScrollView.
      final NestedScrollView itemdetailsLayout = (NestedScrollView) rootView;

      id = R.id.link_section_title;
      TextView linkSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (linkSectionTitle == null) {
        break missingId;
      }

      id = R.id.position_image;
      ImageView positionImage = ViewBindings.findChildViewById(rootView, id);
      if (positionImage == null) {
        break missingId;
      }

      id = R.id.public_link_container;
      RelativeLayout publicLinkContainer = ViewBindings.findChildViewById(rootView, id);
      if (publicLinkContainer == null) {
        break missingId;
      }

      id = R.id.public_link_section;
      RelativeLayout publicLinkSection = ViewBindings.findChildViewById(rootView, id);
      if (publicLinkSection == null) {
        break missingId;
      }

      // Every local is non-null here, and the root goes in twice: once as rootView and once as
      // itemdetailsLayout.
      return new ContentFileDetailsBinding((NestedScrollView) rootView, collaboratorContainerTitle,
          collaboratorListTitle, collaboratorsListRecycler, detailsAddCollaboratorImg,
          detailsAddCollaboratorTitle, detailsLinkImg, detailsLinkText, fileCreatorName,
          fileDetailsCreatorContainer, fileDetailsDescription, fileDetailsDimension,
          fileDetailsDimensionContainer, fileDetailsLastModifiedContainer, fileDetailsOwner,
          fileDetailsOwnerContainer, fileDetailsPositionContainer, fileDetailsStateContainer,
          fileDetailsTypeContainer, fileInfoContainer, fileLastModified, fileLinkType,
          fileLinkTypeImageView, filePosition, fileState, fileType, itemdetailsLayout,
          linkSectionTitle, positionImage, publicLinkContainer, publicLinkSection);
    }
    // Example: if public_link_section is the only id absent, the other twenty-eight lookups
    // succeed and id is left at R.id.public_link_section. The message is then the fixed prefix
    // followed by that id's package:type/entry name from getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
