package com.jalretia.drive.Extend

import android.app.Application
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// A plain application: this needs no drive app, whose start would outlive the test.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScrollViewWithMaxHeightTest {
    @Test
    fun theHeightFollowsTheContentWithinTheRoomAndTheMax() {
        val context = RuntimeEnvironment.getApplication()
        val scroll = ScrollViewWithMaxHeight(context).apply { addView(View(context).apply { minimumHeight = 100 }) }
        val parent = FrameLayout(context).apply { addView(scroll, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
        fun height(mode: Int, size: Int): Int {
            parent.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, mode))
            return scroll.measuredHeight
        }
        // inside another scrolling container, with no max
        assertEquals(100, height(MeasureSpec.UNSPECIFIED, 0))
        // little room at first, then more
        assertEquals(50, height(MeasureSpec.AT_MOST, 50))
        assertEquals(100, height(MeasureSpec.AT_MOST, 500))
        scroll.setMaxHeight(80)
        assertEquals(80, height(MeasureSpec.AT_MOST, 500))
        assertEquals(80, height(MeasureSpec.UNSPECIFIED, 0))
    }
}
