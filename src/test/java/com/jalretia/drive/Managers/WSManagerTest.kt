/*
 * Drives WSManager, and the rename and new-folder dialogs that Utils opens, against the server the
 * base class provides. Each test then waits until the outcome shows in Realm or in the events the
 * listener records. Before each test a Realm is opened and the listener is added to NetworkUtils.
 * After it, they are undone in the reverse order. Listener callbacks turn into short strings such
 * as "copy false CODE", which the tests look for with in, count and containsAll.
 */
package com.jalretia.drive.Managers

import android.os.Looper

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.jalretia.drive.DriveTest
import com.jalretia.drive.Managers.Network.NetworkUtils
import com.jalretia.drive.Managers.Network.NetworkUtilsInterface
import com.jalretia.drive.Models.Realm.Item
import com.jalretia.drive.Utils.Utils

import io.realm.Realm

import java.io.File
import java.util.Collections

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class WSManagerTest : DriveTest() {
    private lateinit var realm: Realm
    /**
     * The list is synchronized because the listener adds to it while the waiting conditions read
     * it.
     */
    private val events: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val listener = object : NetworkUtilsInterface {
        override fun onSocketDisconnected() { events.add("down") }
        override fun firstSetupFinish() { events.add("setup") }
        override fun nodeFolderCreation(success: Boolean, error: String?) { events.add("folder $success") }
        override fun nodeNameDescriptionNameChanged(success: Boolean, error: String?) { events.add("info $success") }
        override fun nodesCopiedMoved(success: Boolean, moved: Boolean, error: String?) {
            // The error is put in as it is, so a success with no error reads "move true null" or
            // "copy true null".
            events.add("${if (moved) "move" else "copy"} $success $error")
        }
    }

    @Before
    fun openRealm() {
        realm = RealmManager.getRealmInstance()
        NetworkUtils.addListener(listener)
    }

    @After
    fun stopListening() {
        NetworkUtils.removeListener(listener)
        RealmManager.closeRealmInstance(realm)
    }

    /**
     * Looks the node up in the server's store by name; the !! throws when no node has that name.
     */
    private fun id(name: String) = store { nodeByName(name)!!.id }

    /**
     * Returns null once the node is gone from Realm, which is what the permanent-delete test waits
     * for.
     */
    private fun item(id: String) = RealmManager.getItem(id, realm)

    private fun names(items: List<Item>) = items.map { it.name }

    /**
     * Running the main looper first lets the dialog appear. The latest dialog must be a
     * MaterialDialog, or the cast throws.
     */
    private fun confirmDialog(text: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getInputField().setText(text)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
    }

    @Test
    fun connectingBringsCapabilitiesTheRootAndItsChildren() {
        signIn()
        // 5L shl 20 is 5 × 1,048,576 = 5,242,880 bytes, the maximum file size the capabilities
        // should have stored.
        assertEquals(5L shl 20, PreferencesManager.getMaxFileSize())
        assertEquals(store { userByEmail("alice@example.test")!!.rootId },
            RealmManager.getRootNodeID(realm))
        // containsAll lets the root hold more than these five, such as the trashed file.
        waitFor("the root's children") {
            names(RealmManager.getItemsInFolder(null, realm)).containsAll(listOf("Documents", "Pictures", "tone.wav", "clip.mp4", "data.bin"))
        }
    }

    @Test
    fun aFolderOfMoreThanAHundredNodesComesInFull() {
        signIn()
        val folder = store {
            val alice = userByEmail("alice@example.test")!!
            createFolder(alice, alice.rootId, "Many").also { folder ->
                repeat(150) { createFile(alice, folder.id, "n$it.txt", "text/plain", ByteArray(1)) }
            }.id
        }
        // Waiting for exactly 150 shows that no child past the first hundred was dropped.
        WSManager.getItemList(folder, null, null, null)
        waitFor("150 children") { RealmManager.getItemsInFolder(folder, realm).size == 150 }
    }

    @Test
    fun theFirstSetupSearchesFillTheFourTabs() {
        signIn()
        waitFor("the four tabs") {
            names(RealmManager.getSharedByMeItems(realm)) == listOf("Pictures") &&
                names(RealmManager.getSharedWithMeItems(realm)) == listOf("Projects") &&
                names(RealmManager.getStarredItems(realm)) == listOf("sunset.png") &&
                names(RealmManager.getDeletedItems(realm)) == listOf("old-draft.txt")
        }
        // Exactly one "setup" event, so the first setup finished once.
        assertEquals(1, events.count { it == "setup" })
        assertFalse(PreferencesManager.isFirstSetup())
    }

    @Test
    fun trashRestoreAndDeleteForeverWhichAlsoDropsTheLocalCopy() {
        signIn()
        val tone = id("tone.wav")
        WSManager.deleteItems(arrayOf(tone))
        waitFor("in the trash") { RealmManager.getDeletedItems(realm).any { it.nodeId == tone } }
        WSManager.restoreItems(arrayOf(tone))
        waitFor("restored") { item(tone)?.deleted == false }
        // The local copy sits under the download directory at the item's path name, and is written
        // before the permanent delete so its removal can be checked.
        val copy = File(Utils.getDownloadDirPath(), item(tone)!!.getItemNameInPath())
        copy.parentFile!!.mkdirs()
        copy.writeText("wav")
        WSManager.deleteItems(arrayOf(tone))
        // The permanent delete is only issued once the node is back in the trash.
        waitFor("in the trash again") { item(tone)?.deleted == true }
        WSManager.deleteItemsPermanently(arrayOf(tone))
        waitFor("deleted for good") { item(tone) == null }
        assertFalse(copy.exists())
    }

    @Test
    fun starringReachesTheStarredTab() {
        signIn()
        val tone = id("tone.wav")
        WSManager.setStarredNodes(arrayOf(tone), true)
        waitFor("starred") { RealmManager.getStarredItems(realm).any { it.nodeId == tone } }
    }

    @Test
    fun renameAndDescriptionChangeReachRealm() {
        val main = signIn()
        val pictures = id("Pictures")
        Utils.updateFolderName(pictures, main)
        confirmDialog("Photos")
        waitFor("renamed") { item(pictures)?.name == "Photos" }
        // A null name with a description changes only the description. The wait also needs the
        // listener's "info true".
        WSManager.changeNameOrDescription(pictures, null, "Holidays")
        waitFor("described") { item(pictures)?.itemDescription == "Holidays" && "info true" in events }
    }

    @Test
    fun foldersAreCreatedByRestAndBySocket() {
        val main = signIn()
        val root = RealmManager.getRootNodeID(realm)
        // One folder is made through the dialog and one through WSManager.createNewFolder. The
        // wait needs both names and a successful "folder true" event.
        Utils.creteNewFolder(root, main)
        confirmDialog("Plans")
        WSManager.createNewFolder(root, "Drafts")
        waitFor("both folders") {
            names(RealmManager.getItemsInFolder(root, realm)).containsAll(listOf("Plans", "Drafts")) && "folder true" in events
        }
    }

    @Test
    fun moveAndCopyAndANameClashReachTheListener() {
        signIn()
        val (docs, tone, data) = listOf("Documents", "tone.wav", "data.bin").map { id(it) }
        WSManager.moveCopyNodeToFolder(arrayOf(tone), docs, true)
        WSManager.moveCopyNodeToFolder(arrayOf(data), docs, false)
        waitFor("moved and copied") {
            item(tone)?.parentNodeUUID == docs && names(RealmManager.getItemsInFolder(docs, realm)).contains("data.bin")
        }
        // data.bin was already copied into Documents, so a second copy clashes by name and the
        // listener gets the error code.
        WSManager.moveCopyNodeToFolder(arrayOf(data), docs, false)
        waitFor("the clash") { "copy false DRIVE_NAME_ALREADY_EXISTS_IN_FOLDER" in events }
        assertTrue(events.containsAll(listOf("move true null", "copy true null")))
    }

    @Test
    fun anExpiredSessionOnTheUpgradeIsRenewed() {
        signIn()
        val token = PreferencesManager.getAuthToken()
        // Clearing events makes the later count cover only this test's disconnections.
        events.clear()
        WSManager.disconnectSocket()
        waitFor("the socket down") { "down" in events }
        // Emptying the store's sessions makes the stored token unknown to the server, so the next
        // connection needs a new one.
        store { sessions.clear() }
        WSManager.connectSocket()
        waitFor("renewed and connected") { WSManager.isConnected() && PreferencesManager.getAuthToken() != token }
        // Two: one from disconnectSocket and one more before the renewed connection comes up.
        assertEquals(2, events.count { it == "down" })
    }
}
