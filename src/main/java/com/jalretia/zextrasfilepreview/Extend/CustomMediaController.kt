package com.jalretia.zextrasfilepreview.Extend

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import android.widget.MediaController

/**
 * Audio has no video surface to tap, so the controls stay shown until the user leaves; the back key
 * hides them and goes back instead of being swallowed by the controller's window.
 */
class CustomMediaController(context: Context) : MediaController(context) {

    override fun show() {
        super.show(0)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                hide()
                (context as? Activity)?.onBackPressed()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
