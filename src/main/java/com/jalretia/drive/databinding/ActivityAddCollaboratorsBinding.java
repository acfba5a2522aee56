/*
 * Binds the activity_add_collaborators layout to typed fields: a user list, a chip-group text
 * entry, a floating action button, a permission row made of two icons, a container and a label,
 * and a toolbar. Callers get an instance through either inflate overload, which inflates the
 * layout and passes its root to bind. They can also call bind directly on a root they already
 * have. bind checks eight ids in a fixed order and stops at the first one that is absent. The root
 * must be a CoordinatorLayout, because it is cast to that type for both the root field and
 * addCollaboratorsLayout.
 */
package com.jalretia.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalretia.drive.R;
import com.jalretia.zextrasavatar.JalretiaEditTextChipGroup;

public final class ActivityAddCollaboratorsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView addCollabUsersRecycler;

  /**
   * Not found by id: bind assigns the root view itself, so this field and getRoot() return the
   * same object.
   */
  @NonNull
  public final CoordinatorLayout addCollaboratorsLayout;

  @NonNull
  public final JalretiaEditTextChipGroup collaboratorsEditTextChipGroup;

  @NonNull
  public final FloatingActionButton fabAddCollab;

  @NonNull
  public final ImageView permissionArrowIcon;

  @NonNull
  public final ImageView permissionIcon;

  @NonNull
  public final ConstraintLayout permissionSelection;

  @NonNull
  public final TextView permissionText;

  @NonNull
  public final Toolbar toolbar;

  private ActivityAddCollaboratorsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView addCollabUsersRecycler,
      @NonNull CoordinatorLayout addCollaboratorsLayout,
      @NonNull JalretiaEditTextChipGroup collaboratorsEditTextChipGroup,
      @NonNull FloatingActionButton fabAddCollab, @NonNull ImageView permissionArrowIcon,
      @NonNull ImageView permissionIcon, @NonNull ConstraintLayout permissionSelection,
      @NonNull TextView permissionText, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addCollabUsersRecycler = addCollabUsersRecycler;
    this.addCollaboratorsLayout = addCollaboratorsLayout;
    this.collaboratorsEditTextChipGroup = collaboratorsEditTextChipGroup;
    this.fabAddCollab = fabAddCollab;
    this.permissionArrowIcon = permissionArrowIcon;
    this.permissionIcon = permissionIcon;
    this.permissionSelection = permissionSelection;
    this.permissionText = permissionText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddCollaboratorsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attachment, so the inflater has no parent from which
    // to build layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddCollaboratorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater; a non-null parent only shapes the root's
    // layout params, and the root is added by hand below only when asked.
    View root = inflater.inflate(R.layout.activity_add_collaborators, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddCollaboratorsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.add_collab_users_recycler;
      RecyclerView addCollabUsersRecycler = ViewBindings.findChildViewById(rootView, id);
      if (addCollabUsersRecycler == null) {
        break missingId;
      }

      // This cast runs after the first lookup but before the rest. If the recycler is found and
      // the root is not a CoordinatorLayout, a ClassCastException is thrown before any later
      // missing id can be reported.
      CoordinatorLayout addCollaboratorsLayout = (CoordinatorLayout) rootView;

      id = R.id.collaborators_edit_text_chip_group;
      JalretiaEditTextChipGroup collaboratorsEditTextChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (collaboratorsEditTextChipGroup == null) {
        break missingId;
      }

      id = R.id.fab_add_collab;
      FloatingActionButton fabAddCollab = ViewBindings.findChildViewById(rootView, id);
      if (fabAddCollab == null) {
        break missingId;
      }

      id = R.id.permission_arrow_icon;
      ImageView permissionArrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (permissionArrowIcon == null) {
        break missingId;
      }

      id = R.id.permission_icon;
      ImageView permissionIcon = ViewBindings.findChildViewById(rootView, id);
      if (permissionIcon == null) {
        break missingId;
      }

      id = R.id.permission_selection;
      ConstraintLayout permissionSelection = ViewBindings.findChildViewById(rootView, id);
      if (permissionSelection == null) {
        break missingId;
      }

      id = R.id.permission_text;
      TextView permissionText = ViewBindings.findChildViewById(rootView, id);
      if (permissionText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityAddCollaboratorsBinding((CoordinatorLayout) rootView, addCollabUsersRecycler,
          addCollaboratorsLayout, collaboratorsEditTextChipGroup, fabAddCollab, permissionArrowIcon,
          permissionIcon, permissionSelection, permissionText, toolbar);
    }
    // Reached only through a break, with id holding the first missing id in lookup order. For
    // example, if the recycler and chip group are present but fab_add_collab is absent, id is
    // R.id.fab_add_collab and the five later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a NullPointerException whose message carries the full resource name returned
    // by getResourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
