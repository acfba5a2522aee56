/*
 * Binds the activity_change_text layout: a CoordinatorLayout root with a ConstraintLayout content
 * area, a TextInputLayout, an EditText, a toolbar and a RelativeLayout container. The inflate
 * overloads inflate the layout and pass its root to bind. bind looks up five ids in order and
 * builds the binding only when all of them are present. The root is cast to CoordinatorLayout only
 * after every lookup succeeds.
 */
package com.jalretia.drive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.jalretia.drive.R;

public final class ActivityChangeTextBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The same id name, activity_change_link_content, is bound as a LinearLayout in
   * ActivityChangeLinkTypeBinding. Here it resolves to a ConstraintLayout, so the field type comes
   * from this layout, not from the id.
   */
  @NonNull
  public final ConstraintLayout activityChangeLinkContent;

  @NonNull
  public final TextInputLayout etLayoutTopic;

  @NonNull
  public final EditText etTextChange;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RelativeLayout topicChangeContainer;

  private ActivityChangeTextBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout activityChangeLinkContent, @NonNull TextInputLayout etLayoutTopic,
      @NonNull EditText etTextChange, @NonNull Toolbar toolbar,
      @NonNull RelativeLayout topicChangeContainer) {
    this.rootView = rootView;
    this.activityChangeLinkContent = activityChangeLinkContent;
    this.etLayoutTopic = etLayoutTopic;
    this.etTextChange = etTextChange;
    this.toolbar = toolbar;
    this.topicChangeContainer = topicChangeContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangeTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the inflater has no parent from which to
    // build layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangeTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for the root's layout params. Attaching is done by hand below, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_change_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangeTextBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.activity_change_link_content;
      ConstraintLayout activityChangeLinkContent = ViewBindings.findChildViewById(rootView, id);
      if (activityChangeLinkContent == null) {
        break missingId;
      }

      id = R.id.et_layout_topic;
      TextInputLayout etLayoutTopic = ViewBindings.findChildViewById(rootView, id);
      if (etLayoutTopic == null) {
        break missingId;
      }

      id = R.id.et_text_change;
      EditText etTextChange = ViewBindings.findChildViewById(rootView, id);
      if (etTextChange == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topic_change_container;
      RelativeLayout topicChangeContainer = ViewBindings.findChildViewById(rootView, id);
      if (topicChangeContainer == null) {
        break missingId;
      }

      // Argument order must follow the constructor's parameter order. These types all differ, so a
      // swap here would fail to compile.
      return new ActivityChangeTextBinding((CoordinatorLayout) rootView, activityChangeLinkContent,
          etLayoutTopic, etTextChange, toolbar, topicChangeContainer);
    }
    // For example, if et_layout_topic is missing, bind stops there without checking
    // et_text_change, toolbar or topic_change_container, and the message names et_layout_topic.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
