/*
 * Drives the main screen's file lists through Robolectric the way a user would. Each test signs
 * in, opens a tab and waits until the rows show an expected list of names. It then taps,
 * long-presses, swipes or presses back, and checks the list, the action bar or the stored data.
 * Changes made elsewhere are written straight into the stub server's store, so the list only
 * learns of them when it asks the server again. The ListSteps helpers do the tapping and waiting,
 * and each expected order assumes the stub account's starting content.
 */
package com.jalretia.drive.Activities.Items

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.ActionBarContextView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jalretia.drive.Activities.Main.MainActivity
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ItemListFragmentTest : ListSteps() {
    /**
     * The root of the signed-in account in the list's default order: folders first, then files by
     * name, with the trashed old-draft.txt last.
     */
    private val byName = arrayOf("Documents", "Pictures", "clip.mp4", "data.bin", "tone.wav", "old-draft.txt")

    /** All files as listed after sign-in; then a folder Inbox is made on the server, behind the app's back. */
    private fun allFilesThenInboxMadeElsewhere(): View {
        val main = signIn()
        val list = tab(main, 0)
        shows(list, *byName)
        // Only the server's store changes here, so the list keeps showing the six names until it
        // asks the server again.
        store { userByEmail("alice@example.test")!!.let { createFolder(it, it.rootId, "Inbox") } }
        return list
    }

    @Test
    fun tappingAFolderOpensItAndBackReturns() {
        val main = signIn()
        val list = tab(main, 0)
        shows(list, *byName)
        press(list, "Documents", long = false)
        val documents = started(ItemListHostActivity::class.java, main)
        assertEquals("Documents", documents.supportActionBar!!.title)
        shows(frame(documents), "Reports", "notes.docx")
        // Drops the starts made so far, so the null check after back covers only what back itself
        // might start.
        shadowOf(documents).clearNextStartedActivities()
        back(documents)
        // Back leaves the folder screen by finishing it, not by opening another list.
        assertTrue(documents.isFinishing)
        assertNull(shadowOf(documents).nextStartedActivity)
    }

    @Test
    fun theOrderSheetReordersTheList() {
        val main = signIn()
        val list = tab(main, 0)
        shows(list, *byName)
        list.findViewById<View>(R.id.order_selection_section).performClick()
        idle()
        tap(ShadowDialog.getLatestDialog(), R.id.name_down_order)
        // Descending order reverses each group but keeps the groups: the two folders swap, the
        // files run tone.wav, data.bin, clip.mp4, and old-draft.txt stays last.
        shows(list, "Pictures", "Documents", "tone.wav", "data.bin", "clip.mp4", "old-draft.txt")
        list.findViewById<View>(R.id.order_selection_section).performClick()
        idle()
        // The device turns while the sheet is shown: the screen and the sheet are made again.
        val turned = controllers.first { it.get() === main }.recreate().get() as MainActivity
        idle()
        // The latest dialog is now the sheet remade with the new activity. Its choice must reach
        // the new activity's list, which is why the tab is read from turned and not from main.
        tap(ShadowDialog.getLatestDialog(), R.id.name_up_order)
        shows(tab(turned, 0), *byName)
    }

    @Test
    fun pullingTheListAsksTheServerAgain() {
        val list = allFilesThenInboxMadeElsewhere()
        val swipe = list.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_fragment)
        // Drags the list downwards to start a pull-to-refresh.
        gesture(swipe, 100f, listOf(10f, 60f, 300f, 700f, 700f))
        // Robolectric runs the spinner's animation but, drawing no frame, never ends it on the view.
        val spinner = (0 until swipe.childCount).map { swipe.getChildAt(it) }.single { it is ImageView }
        idle(500)
        assertTrue(swipe.isRefreshing && shadowOf(spinner).animations.last().hasEnded())
        // Calls the spinner view's protected onAnimationEnd by reflection, since Robolectric never
        // does. The waits below depend on that end reaching the view.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
        waitFor("Inbox listed") { "Inbox" in names(list) }
        // The spinner is expected to stop only after the refreshed rows have arrived.
        waitFor("the spinner stopped") { !swipe.isRefreshing }
    }

    @Test
    fun longPressSelectsFurtherTapsCountAndBackClears() {
        val main = signIn()
        val list = tab(main, 0)
        shows(list, *byName)
        // A long press starts selection mode, whose action bar counts the selected rows.
        press(list, "Documents", long = true)
        val bar = main.findViewById<ActionBarContextView>(androidx.appcompat.R.id.action_mode_bar)
        assertEquals("1 items", bar.title)
        // While selecting, a short tap adds the row to the selection instead of opening it.
        press(list, "tone.wav", long = false)
        assertEquals("2 items", bar.title)
        assertTrue(row(list, "tone.wav").isActivated)
        // Back first closes selection mode, which clears every row's activated state, and leaves
        // the screen open.
        back(main)
        assertFalse(main.isFinishing)
        assertFalse(bar.isShown)
        assertTrue(rows(list).none { it.isActivated })
    }

    @Test
    fun allFilesSetUpBeforeTheRootIsStoredFillsWhenTheRootComes() {
        signIn()
        // The main screen comes up before the server's roots have reached the device.
        RealmManager.dropAll()
        // A fresh main screen is started on the emptied store. After leaveAndReturn, the six names
        // must reach this same list view without a new tab being opened.
        val list = tab(launch(MainActivity::class.java), 0)
        leaveAndReturn()
        shows(list, *byName)
    }

    @Test
    fun aFileDeletedElsewhereLeavesTheListWhenTheRootIsListedAgain() {
        val main = signIn()
        val list = tab(main, 0)
        shows(list, *byName)
        val id = node("data.bin")!!.id
        store { userByEmail("alice@example.test")!!.let { setTrashed(it, id, true); deleteForever(it, id) } }
        // a row stored before the app kept the time each row came from the server
        val realm = RealmManager.getRealmInstance()
        // With no reception time on the row, relisting the root must still drop data.bin because
        // the server no longer returns it.
        realm.executeTransaction { RealmManager.getItem(id, realm)!!.lastServerReceptionDate = null }
        RealmManager.closeRealmInstance(realm)
        leaveAndReturn()
        shows(list, "Documents", "Pictures", "clip.mp4", "tone.wav", "old-draft.txt")
    }

    @Test
    fun aTrashedFileStaysListedAsDeletedWhenTheRootIsListedAgain() {
        val list = allFilesThenInboxMadeElsewhere()
        leaveAndReturn()
        waitFor("Inbox listed") { "Inbox" in names(list) }
        // Lets pending server replies land, so the order checked next is final and not a step on
        // the way.
        awaitReplies()
        shows(list, "Documents", "Inbox", "Pictures", "clip.mp4", "data.bin", "tone.wav", "old-draft.txt")
        val background = row(list, "old-draft.txt").findViewById<View>(R.id.file_list_item_container).background
        // The trashed file keeps its row but is drawn in the removed_item color. The cast expects
        // the container's background to be a plain ColorDrawable.
        assertEquals(ContextCompat.getColor(list.context, R.color.removed_item), (background as ColorDrawable).color)
    }
}
