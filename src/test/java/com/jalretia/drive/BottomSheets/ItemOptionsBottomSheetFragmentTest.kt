/*
 * Tests the actions of a row's options sheet on the file lists: rename, move, copy, trash and
 * restore, stars, offline copies, download, open-with and share. Other tests check how sharing
 * rights enable sheet items. Each test signs in, opens a list, opens the sheet from a row's more
 * button and taps an item. It then waits for the effect in the stub server's store, in the list,
 * or in the files under the app's Download folder. Tests that save files first register device
 * space, and the rights tests read what WSManager has requested.
 */
package com.jalretia.drive.BottomSheets

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.jalretia.drive.Activities.Items.ItemListHostActivity
import com.jalretia.drive.Activities.Items.ListSteps
import com.jalretia.drive.Activities.Main.MainActivity
import com.jalretia.drive.Components.BottomSheetListItem
import com.jalretia.drive.Managers.FileManager
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Managers.WSManager
import com.jalretia.drive.R

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs

class ItemOptionsBottomSheetFragmentTest : ListSteps() {
    private fun allFiles(): Pair<MainActivity, View> {
        val main = signIn()
        val list = tab(main, 0)
        // Waits only for tone.wav, the row most tests act on.
        waitFor("tone.wav listed") { "tone.wav" in names(list) }
        return main to list
    }

    /** Free space on the device. */
    private fun downloads() {
        ShadowStatFs.registerStats("/", 1000, 1000, 1000)
    }

    /**
     * A star is a pair of user id and node id in the store's stars.
     */
    private fun starred(name: String) = store { stars.contains(userByEmail("alice@example.test")!!.id to nodeByName(name)!!.id) }

    private fun chosen(activity: Activity): Intent {
        var chooser: Intent? = null
        // Pops started activities until one is a chooser, dropping any other intent started before
        // it.
        waitFor("a chooser") { shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }?.also { chooser = it } != null }
        // The chooser wraps the intent that is actually handed on.
        return chooser!!.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun renameKeepsTheFileExtension() {
        val (_, list) = allFiles()
        tap(options(list, "tone.wav"), R.id.rename_bottomSheet)
        waitFor("the rename dialog") { ShadowDialog.getLatestDialog() is MaterialDialog }
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The dialog offers the name without its extension. The extension is added back, so melody
        // becomes melody.wav.
        assertEquals("tone", dialog.getInputField().text.toString())
        dialog.getInputField().setText("melody")
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        waitFor("the new name listed") { "melody.wav" in names(list) }
        assertEquals(null, node("tone.wav"))
    }

    @Test
    fun moveTakesAFileIntoAFolder() {
        val (main, list) = allFiles()
        tap(options(list, "data.bin"), R.id.move_bottomSheet)
        // Move opens a folder picker at the root, and tapping a folder opens it in another picker
        // screen.
        val root = started(ItemListHostActivity::class.java, main)
        waitFor("Documents listed") { "Documents" in names(frame(root)) }
        press(frame(root), "Documents", long = false)
        val documents = started(ItemListHostActivity::class.java, root)
        // OK moves the file into the folder the picker currently shows.
        click(documents, R.id.navigation_ok)
        waitFor("data.bin moved") { node("data.bin")!!.parentId == node("Documents")!!.id }
        // Folders come before files and files run by name, so data.bin lands between Reports and
        // notes.docx.
        shows(frame(documents), "Reports", "data.bin", "notes.docx")
    }

    @Test
    fun copyIntoAFolderAndANameClashIsShown() {
        val (main, list) = allFiles()
        tap(options(list, "clip.mp4"), R.id.copy_bottomSheet)
        val root = started(ItemListHostActivity::class.java, main)
        back(root)
        // Back on the picker's root stays put and advises with a snackbar instead.
        assertFalse(root.isFinishing)
        assertEquals(app.getString(R.string.root_dir_back_adv), snackbar(root))
        // Confirming at the root, where clip.mp4 already is, must show the name clash.
        click(root, R.id.navigation_ok)
        waitFor("the clash shown") { snackbar(root) == app.getString(R.string.name_already_exists_in_folder_error) }
        press(frame(root), "Documents", long = false)
        val documents = started(ItemListHostActivity::class.java, root)
        click(documents, R.id.navigation_ok)
        waitFor("the copy") { store { nodes.values.count { it.name == "clip.mp4" } } == 2 }
        // The copy is the later clip.mp4 in the store's order, and it sits in Documents.
        assertEquals(node("Documents")!!.id, store { nodes.values.last { it.name == "clip.mp4" }.parentId })
    }

    @Test
    fun trashRestoreAndDeleteForever() {
        val (main, list) = allFiles()
        tap(options(list, "tone.wav"), R.id.send_to_trash_bottomSheet)
        waitFor("tone.wav trashed") { node("tone.wav")!!.deleted }
        val trash = tab(main, 4)
        shows(trash, "old-draft.txt", "tone.wav")
        tap(options(trash, "tone.wav"), R.id.restore_bottomSheet)
        waitFor("tone.wav restored") { !node("tone.wav")!!.deleted }
        shows(trash, "old-draft.txt")
        tap(options(trash, "old-draft.txt"), R.id.delete_forever_bottomSheet)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("old-draft.txt gone") { node("old-draft.txt") == null }
        // With no names given, the trash list must be empty.
        shows(trash)
    }

    @Test
    fun starFromTheRowAndUnstarFromTheSheet() {
        val (main, list) = allFiles()
        row(list, "tone.wav").findViewById<View>(R.id.file_list_item_starButton).performClick()
        waitFor("tone.wav starred") { starred("tone.wav") }
        val stars = tab(main, 3)
        // sunset.png is starred in the starting content, so the new star joins it.
        shows(stars, "sunset.png", "tone.wav")
        tap(options(stars, "tone.wav"), R.id.unstar_bottomSheet)
        waitFor("tone.wav unstarred") { !starred("tone.wav") }
        shows(stars, "sunset.png")
    }

    @Test
    fun offlineSyncKeepsTheFileAndRemoveOfflineDeletesIt() {
        downloads()
        val (main, list) = allFiles()
        val size = node("tone.wav")!!.size
        val dir = File(app.filesDir, "Download")
        tap(options(list, "tone.wav"), R.id.sync_in_offline_bottomSheet)
        // The offline copy lands in the app's Download folder with an _offline suffix before the
        // extension and at the node's full size.
        waitFor("the offline copy") { dir.listFiles()?.singleOrNull()?.let { it.name.endsWith("_offline.wav") && it.length() == size } == true }
        assertEquals(View.VISIBLE, row(list, "tone.wav").findViewById<View>(R.id.file_list_item_offlineIcon).visibility)
        tap(options(list, "tone.wav"), R.id.remove_offline_bottomSheet)
        waitFor("the copy removed") { dir.listFiles().isNullOrEmpty() }
        assertEquals(View.GONE, row(list, "tone.wav").findViewById<View>(R.id.file_list_item_offlineIcon).visibility)
        // both of two selected files leave offline mode
        tap(options(list, "tone.wav"), R.id.sync_in_offline_bottomSheet)
        tap(options(list, "data.bin"), R.id.sync_in_offline_bottomSheet)
        waitFor("two offline copies") { dir.listFiles()?.size == 2 }
        // A long press followed by a tap selects both rows, and the action bar's more button opens
        // one sheet for the selection.
        press(list, "tone.wav", long = true)
        press(list, "data.bin", long = false)
        main.findViewById<View>(R.id.action_more_options).performClick()
        idle()
        tap(ShadowDialog.getLatestDialog(), R.id.remove_offline_bottomSheet)
        waitFor("both copies removed") { dir.listFiles().isNullOrEmpty() }
    }

    @Test
    fun downloadAsksForTheStoragePermissionThenSavesToDownloads() {
        downloads()
        val (main, list) = allFiles()
        val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE
        tap(options(list, "Documents"), R.id.download_bottomSheet)
        // A folder's download must not ask for storage.
        assertFalse(storage in shadowOf(main).lastRequestedPermission.requestedPermissions)
        tap(options(list, "tone.wav"), R.id.download_bottomSheet)
        // A file's download asks for the storage permission alone, and the item is tapped again
        // once that is granted.
        assertEquals(listOf(storage), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(storage)
        tap(options(list, "tone.wav"), R.id.download_bottomSheet)
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "tone.wav")
        // The saved file is whole once its length matches the node's size.
        waitFor("tone.wav in Downloads") { file.length() == node("tone.wav")!!.size }
    }

    @Test
    fun openWithAndShareHandOnAContentUriOfTheDownloadedFile() {
        downloads()
        val (main, list) = allFiles()
        tap(options(list, "tone.wav"), R.id.openWith_bottomSheet)
        val view = chosen(main)
        // Open-with downloads the file first, and it is the only file in the Download folder.
        val name = File(app.filesDir, "Download").list()!!.single()
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The file goes out through the app's FileProvider under its downloads path, not as a file
        // URI.
        assertEquals("content://com.jalretia.drive.fileprovider/downloads/$name", view.data.toString())
        tap(options(list, "tone.wav"), R.id.share_bottomSheet)
        val send = chosen(main)
        assertEquals(Intent.ACTION_SEND, send.action)
        // Share hands on the same content URI as its stream.
        assertEquals(view.data, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun aShareDownloadWhoseItemIsRemovedMeanwhileStillEnds() {
        downloads()
        val (_, list) = allFiles()
        val routes = server.mockWebServer.dispatcher
        server.mockWebServer.dispatcher = object : Dispatcher() {
            // Every reply keeps its routing but has its headers held back a second, leaving time
            // to remove the item while its download is pending.
            override fun dispatch(request: RecordedRequest) = routes.dispatch(request).setHeadersDelay(1, TimeUnit.SECONDS)
        }
        tap(options(list, "tone.wav"), R.id.share_bottomSheet)
        // The item is removed from the local database while its bytes are still on the way.
        RealmManager.deleteItem(node("tone.wav")!!.id)
        waitFor("the download ended") { FileManager.downloadList.isEmpty() }
        // Gives the notification time to be posted after the download list empties.
        idle(2000)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // There must be exactly one notification, and it still reports the download as complete.
        assertEquals(app.getString(R.string.download_complete), notification.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun viewRightsOnASharedNodeDisableRenameAndTrash() {
        val main = signIn("bob@example.test", "bob-password")
        val shared = tab(main, 2)
        shows(shared, "Pictures")
        val sheet = options(shared, "Pictures")
        // Waits until every rights request since connecting holds both the item's and its parent's
        // rights.
        waitFor("the rights") { WSManager.requestedACLsSinceLastConnection.all { it.itemACL != null && it.parentACL != null } }
        // The rights reach the sheet through other threads, so a short sleep and an idle come
        // before the checks.
        Thread.sleep(200)
        idle()
        assertFalse(sheet.findViewById<BottomSheetListItem>(R.id.rename_bottomSheet).isEnable)
        assertFalse(sheet.findViewById<BottomSheetListItem>(R.id.send_to_trash_bottomSheet).isEnable)
        // View rights still allow copying.
        assertTrue(sheet.findViewById<BottomSheetListItem>(R.id.copy_bottomSheet).isEnable)
    }

    @Test
    fun editRightsOnASharedFolderEnableRenameAndTrashOnItAndInIt() {
        val main = signIn()
        val shared = tab(main, 2)
        shows(shared, "Projects")
        val sheet = options(shared, "Projects")
        // Alice has edit rights on Projects, so rename becomes enabled once the rights arrive.
        waitFor("rename enabled") { sheet.findViewById<BottomSheetListItem>(R.id.rename_bottomSheet).isEnable }
        assertTrue(sheet.findViewById<BottomSheetListItem>(R.id.send_to_trash_bottomSheet).isEnable)
        sheet.dismiss()
        press(shared, "Projects", long = false)
        val projects = started(ItemListHostActivity::class.java, main)
        shows(frame(projects), "plan.txt")
        val inside = options(frame(projects), "plan.txt")
        // The rights also apply to plan.txt inside the shared folder.
        waitFor("rename enabled inside") { inside.findViewById<BottomSheetListItem>(R.id.rename_bottomSheet).isEnable }
        assertTrue(inside.findViewById<BottomSheetListItem>(R.id.send_to_trash_bottomSheet).isEnable)
    }
}
