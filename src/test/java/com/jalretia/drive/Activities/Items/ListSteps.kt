package com.jalretia.drive.Activities.Items

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.jalretia.drive.Activities.Main.MainActivity
import com.jalretia.drive.DriveTest
import com.jalretia.drive.Managers.FileManager
import com.jalretia.drive.R

import java.time.Duration

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog


/** Steps on the file lists shared by the list and action tests, on a screen tall enough for every row. */
@Config(qualifiers = "h1000dp")
abstract class ListSteps : DriveTest() {
    /** FileManager outlives the test: the next one starts with no download pending. */
    @After
    fun forgetDownloads() = FileManager.downloadList.clear()

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Taps a tab of the main screen; returns its list. */
    fun tab(main: MainActivity, position: Int): View {
        main.findViewById<TabLayout>(R.id.tabs_main).getTabAt(position)!!.select()
        idle()
        return main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewpager_main}:$position")!!.requireView()
    }

    fun rows(list: View): List<View> =
        list.findViewById<RecyclerView>(R.id.items_recycler).let { r -> (0 until r.childCount).map { r.getChildAt(it) } }

    fun names(list: View) = rows(list).map { it.findViewById<TextView>(R.id.file_list_item_title).text.toString() }

    fun row(list: View, name: String) = rows(list).first { it.findViewById<TextView>(R.id.file_list_item_title).text == name }

    fun shows(list: View, vararg expected: String) = waitFor("rows ${expected.toList()}") { names(list) == expected.toList() }

    /** A press on a row as a finger makes it, held past the long-press time when long. */
    fun press(list: View, name: String, long: Boolean) {
        val recycler = list.findViewById<RecyclerView>(R.id.items_recycler)
        val r = row(list, name)
        val x = r.left + r.width / 2f
        val y = r.top + r.height / 2f
        val down = SystemClock.uptimeMillis()
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        idle(if (long) 800 else 50)
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** Opens a row's options sheet from its more button. */
    fun options(list: View, name: String): Dialog {
        row(list, name).findViewById<View>(R.id.file_list_item_moreButton).performClick()
        idle()
        return ShadowDialog.getLatestDialog()
    }

    /** The list of an ItemListHostActivity. */
    fun frame(host: Activity): View = host.findViewById(R.id.fragment_container_frame)

    fun back(activity: Activity) {
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            activity.window.callback.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        }
        idle()
    }

    /** Taps a row of a sheet or dialog, which must be on it. */
    fun tap(dialog: Dialog, id: Int) {
        val view = dialog.findViewById<View>(id)
        assertEquals(View.VISIBLE, view.visibility)
        view.performClick()
        idle()
    }

    fun snackbar(activity: Activity): String? =
        activity.window.decorView.findViewById<TextView?>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}
