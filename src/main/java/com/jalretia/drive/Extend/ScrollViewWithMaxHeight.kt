package com.jalretia.drive.Extend

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

class ScrollViewWithMaxHeight: ScrollView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private var maxHeight = WITHOUT_MAX_HEIGHT_VALUE

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        var heightMeasureSpec = heightMeasureSpec

        // Any exception here is swallowed, and super.onMeasure still runs in finally with whatever
        // spec was built so far.
        try {
            var measureSpecHeight = View.MeasureSpec.getSize(heightMeasureSpec)
            // An unspecified spec sets no height, so its size (often 0) is no limit.
            val unspecified = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED
            // The height is capped only when a max has been set, since -1 means no cap.
            if (maxHeight != WITHOUT_MAX_HEIGHT_VALUE &&
                (measureSpecHeight > maxHeight || unspecified)
            ) {
                measureSpecHeight = maxHeight
            }
            // The incoming mode is replaced by AT_MOST, unless it is unspecified with no max. For
            // example, a spec size of 800 with maxHeight 300 becomes AT_MOST 300, and shorter
            // content can still measure smaller.
            if (!unspecified || maxHeight != WITHOUT_MAX_HEIGHT_VALUE) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(measureSpecHeight, View.MeasureSpec.AT_MOST)
            }
        } catch (ignore: Exception) { } finally{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
    }

    companion object{
        var WITHOUT_MAX_HEIGHT_VALUE = -1
    }
}
