/*
 * Binds the item_simple_avatar layout, whose root must be a CoordinatorLayout, to typed fields:
 * seven children found by id, plus container, which is the root itself. inflate creates the
 * hierarchy and hands its root to bind. bind fetches each child in a fixed order and throws on the
 * first one missing, so only a complete set of views reaches the private constructor.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.drive.R;
import com.jalretia.zextrasavatar.JalretiaAvatarView;

public final class ItemSimpleAvatarBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final JalretiaAvatarView avatarListItem;

  /**
   * Same object as getRoot(): bind casts the root for both fields rather than searching for it.
   */
  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final ImageView detailsDirectShareTypeIconImg;

  @NonNull
  public final ImageView detailsParentShareTypeIconImg;

  @NonNull
  public final LinearLayout detailsShareTypeIconContainer;

  @NonNull
  public final RelativeLayout groupTextContainer;

  @NonNull
  public final TextView recSubtitle;

  @NonNull
  public final TextView recTitle;

  private ItemSimpleAvatarBinding(@NonNull CoordinatorLayout rootView,
      @NonNull JalretiaAvatarView avatarListItem, @NonNull CoordinatorLayout container,
      @NonNull ImageView detailsDirectShareTypeIconImg,
      @NonNull ImageView detailsParentShareTypeIconImg,
      @NonNull LinearLayout detailsShareTypeIconContainer,
      @NonNull RelativeLayout groupTextContainer, @NonNull TextView recSubtitle,
      @NonNull TextView recTitle) {
    this.rootView = rootView;
    this.avatarListItem = avatarListItem;
    this.container = container;
    this.detailsDirectShareTypeIconImg = detailsDirectShareTypeIconImg;
    this.detailsParentShareTypeIconImg = detailsParentShareTypeIconImg;
    this.detailsShareTypeIconContainer = detailsShareTypeIconContainer;
    this.groupTextContainer = groupTextContainer;
    this.recSubtitle = recSubtitle;
    this.recTitle = recTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSimpleAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-specific layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSimpleAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the layout's own CoordinatorLayout, which
    // bind's cast needs. parent only decides which kind of layout params the root receives.
    View root = inflater.inflate(R.layout.item_simple_avatar, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSimpleAvatarBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    // Order matters only for the error message. If both text views are absent, the block exits at
    // rec_subtitle before rec_title's id is stored, so rec_subtitle is the one reported.
    missingId: {
      id = R.id.avatar_list_item;
      // If the view under this id is not a JalretiaAvatarView, this assignment throws
      // ClassCastException rather than breaking out of the block.
      JalretiaAvatarView avatarListItem = ViewBindings.findChildViewById(rootView, id);
      if (avatarListItem == null) {
        break missingId;
      }

      // No lookup is made for container because its id is on the root. id keeps the avatar's value
      // here, which does no harm: a wrong root type fails with ClassCastException, not a break.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = R.id.details_direct_share_type_icon_img;
      ImageView detailsDirectShareTypeIconImg = ViewBindings.findChildViewById(rootView, id);
      if (detailsDirectShareTypeIconImg == null) {
        break missingId;
      }

      id = R.id.details_parent_share_type_icon_img;
      ImageView detailsParentShareTypeIconImg = ViewBindings.findChildViewById(rootView, id);
      if (detailsParentShareTypeIconImg == null) {
        break missingId;
      }

      id = R.id.details_share_type_icon_container;
      LinearLayout detailsShareTypeIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailsShareTypeIconContainer == null) {
        break missingId;
      }

      id = R.id.group_text_container;
      RelativeLayout groupTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupTextContainer == null) {
        break missingId;
      }

      id = R.id.rec_subtitle;
      TextView recSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (recSubtitle == null) {
        break missingId;
      }

      id = R.id.rec_title;
      TextView recTitle = ViewBindings.findChildViewById(rootView, id);
      if (recTitle == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. The root is passed both as rootView and as
      // container.
      return new ItemSimpleAvatarBinding((CoordinatorLayout) rootView, avatarListItem, container,
          detailsDirectShareTypeIconImg, detailsParentShareTypeIconImg,
          detailsShareTypeIconContainer, groupTextContainer, recSubtitle, recTitle);
    }
    // Converts the id left by the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
