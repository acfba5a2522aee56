/*
 * ViewPager whose swiping can be turned off: when isPagingEnabled is false, both touch handlers
 * return false at once, skipping ViewPager's own handling, so events aren't intercepted or
 * consumed.
 */
package com.jalretia.drive.Extend

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attrs: AttributeSet ) : ViewPager(context, attrs ) {
	var isPagingEnabled = true

	override fun onTouchEvent( ev: MotionEvent? ): Boolean {
		return this.isPagingEnabled && super.onTouchEvent( ev )
	}

	override fun onInterceptTouchEvent( event: MotionEvent ): Boolean {
		return this.isPagingEnabled && super.onInterceptTouchEvent( event )
	}
}
