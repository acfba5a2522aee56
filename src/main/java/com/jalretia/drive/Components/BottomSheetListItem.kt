/*
 * Builds one bottom-sheet row as a LinearLayout that inflates its own child views and fills them
 * from XML attributes. The init block reads a title, a subtitle, left and right drawables and
 * three colors, then passes each one through the same public setters that callers use later. Null
 * text or drawables hide their view, and a zero color leaves the current one in place. A private
 * flag, switched through isEnable, decides whether the action given to setOnClickEvent runs, and
 * isEnable also recolors the left icon and the title.
 */
package com.jalretia.drive.Components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalretia.drive.R

class BottomSheetListItem(context: Context, attrs: AttributeSet) :
  LinearLayout(context, attrs) {
  
  private var canPerformClickAction = true
  
  /**
   * Attributes are read and the typed array recycled before inflation, but the setters look up
   * child views by id, so they can only run after the inflate call.
   */
  init {
    val typedArray =
      context.theme.obtainStyledAttributes(attrs, R.styleable.BottomSheetListItem, 0, 0)
    val title = typedArray.getString(R.styleable.BottomSheetListItem_bottom_sheet_item_title)
    val subtitle =
      typedArray.getString(R.styleable.BottomSheetListItem_bottom_sheet_item_subtitle)
    val leftImageDrawable =
      typedArray.getDrawable(R.styleable.BottomSheetListItem_bottom_sheet_item_image_left_src)
    val rightImageDrawable =
      typedArray.getDrawable(R.styleable.BottomSheetListItem_bottom_sheet_item_image_right_src)
    // An absent color attribute yields 0, and the tint and color setters treat 0 as "no change",
    // so an explicit 0x00000000 tint can never be applied.
    val leftImageDrawableColor =
      typedArray.getColor(R.styleable.BottomSheetListItem_bottom_sheet_item_image_left_tint, 0)
    val rightImageDrawableColor =
      typedArray.getColor(R.styleable.BottomSheetListItem_bottom_sheet_item_image_right_tint, 0)
    val titleColor =
      typedArray.getColor(R.styleable.BottomSheetListItem_bottom_sheet_item_title_color, 0)
    typedArray.recycle()
    
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    // attachToRoot is true, so the inflated views become direct children of this row and
    // findViewById on this view finds them.
    inflater.inflate(R.layout.component_bottom_sheet_item, this, true)
    
    setTitle(title)
    setSubtitle(subtitle)
    setImageLeft(leftImageDrawable)
    setImageRight(rightImageDrawable)
    setImageLeftTint(leftImageDrawableColor)
    setImageRightTint(rightImageDrawableColor)
    setTitleColor(titleColor)
  }
  
  fun setImageLeft(
    imageDrawable: Drawable?
  ) {
    // GONE removes the image from layout so it takes no space; a later non-null call makes it
    // VISIBLE again before setting the drawable.
    if (imageDrawable == null)
      findViewById<ImageView>(R.id.bottom_sheet_item_imageview_left).visibility =
        View.GONE
    else {
      findViewById<ImageView>(R.id.bottom_sheet_item_imageview_left).visibility =
        View.VISIBLE
      findViewById<ImageView>(R.id.bottom_sheet_item_imageview_left)
        .setImageDrawable(imageDrawable)
    }
  }
  
  fun setImageLeftTint(
    color: Int
  ) {
    // With 0 nothing is called, so any earlier color filter, for example the one set by isEnable,
    // stays.
    if (color != 0) {
      findViewById<ImageView>(R.id.bottom_sheet_item_imageview_left).setColorFilter(color)
    }
  }
  
  /**
   * Only toggles visibility; the current drawable is kept, so showing it again restores the same
   * image.
   */
  fun setImageRightVisibility(
    visible: Boolean
  ) {
    findViewById<ImageView>(R.id.bottom_sheet_item_imageview_right).visibility =
      if (visible) View.VISIBLE else View.GONE
  }
  
  fun setImageRight(
    imageDrawable: Drawable?
  ) {
    if (imageDrawable == null)
      findViewById<ImageView>(R.id.bottom_sheet_item_imageview_right).visibility =
        View.GONE
    else {
      findViewById<ImageView>(R.id.bottom_sheet_item_imageview_right).visibility =
        View.VISIBLE
      findViewById<ImageView>(R.id.bottom_sheet_item_imageview_right)
        .setImageDrawable(imageDrawable)
    }
  }
  
  fun setImageRightTint(
    color: Int
  ) {
    if (color != 0) {
      findViewById<ImageView>(R.id.bottom_sheet_item_imageview_right).setColorFilter(color)
    }
  }
  
  fun setTitle(
    title: String?
  ) {
    if (title == null)
      findViewById<TextView>(R.id.bottom_sheet_item_title_text).visibility = View.GONE
    else {
      findViewById<TextView>(R.id.bottom_sheet_item_title_text).visibility = View.VISIBLE
      findViewById<TextView>(R.id.bottom_sheet_item_title_text).text = title
    }
  }
  
  fun setTitleColor(
    color: Int
  ) {
    if (color != 0) {
      findViewById<TextView>(R.id.bottom_sheet_item_title_text).setTextColor(color)
    }
  }
  
  fun setSubtitle(
    subtitle: String?
  ) {
    if (subtitle == null)
      findViewById<TextView>(R.id.bottom_sheet_item_subtitle_text).visibility = View.GONE
    else {
      findViewById<TextView>(R.id.bottom_sheet_item_subtitle_text).visibility = View.VISIBLE
      findViewById<TextView>(R.id.bottom_sheet_item_subtitle_text).text = subtitle
    }
  }
  
  /**
   * The setter overwrites any tint or title color from attributes with fixed resource colors, both
   * on enable and disable; the right icon and the subtitle are never touched.
   */
  var isEnable: Boolean
    get() = canPerformClickAction
    set(enable) {
    canPerformClickAction = enable
    if (enable) {
      findViewById<ImageView>(R.id.bottom_sheet_item_imageview_left).setColorFilter(
        ContextCompat.getColor(
          context,
          R.color.icon_list_color
        )
      )
      findViewById<TextView>(R.id.bottom_sheet_item_title_text).setTextColor(
        ContextCompat.getColor(
          context,
          R.color.textBody1
        )
      )
    } else {
      findViewById<ImageView>(R.id.bottom_sheet_item_imageview_left).setColorFilter(
        ContextCompat.getColor(
          context,
          R.color.disableAction
        )
      )
      findViewById<TextView>(R.id.bottom_sheet_item_title_text).setTextColor(
        ContextCompat.getColor(
          context,
          R.color.disableAction
        )
      )
    }
  }
  
  /**
   * The flag is read at click time, so changing isEnable later takes effect without registering
   * again; a second call replaces the earlier listener.
   */
  fun setOnClickEvent(
    onClickAction: () -> Unit
  ) {
    this.setOnClickListener {
      if (canPerformClickAction) {
        onClickAction()
      }
    }
  }
  
  /**
   * Reads the view directly, so it still returns the old text after setSubtitle(null) has only
   * hidden the view.
   */
  fun getSubtitle(): String {
    return findViewById<TextView>(R.id.bottom_sheet_item_subtitle_text).text.toString()
  }
}
