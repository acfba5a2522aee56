/*
 * Checks two things about RealmManager. First, it lists a folder's children in the sort order
 * saved in preferences. Second, when a payload has no id, each create-or-update call returns null
 * and leaves no write transaction open. The first test changes only the saved selection between
 * reads of the same Realm, so any change in the order comes from that setting.
 */
package com.jalretia.drive.Managers

import com.jalretia.drive.DriveTest
import com.jalretia.drive.Utils.Enums.OrderTypes

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class RealmManagerTest : DriveTest() {
    @Test
    fun folderChildrenComeInEachSortOrder() {
        signIn()
        val realm = RealmManager.getRealmInstance()
        // Six is the five live children plus the trashed old-draft.txt, which every expected list
        // below appends.
        waitFor("the root listed") { RealmManager.getItemsInFolder(null, realm).size == 6 }
        // In all four expected lists the two folders come before the three files, and only the
        // order inside each group follows the selection.
        mapOf(
            OrderTypes.NAME_ASC to listOf("Documents", "Pictures", "clip.mp4", "data.bin", "tone.wav"),
            OrderTypes.NAME_DESC to listOf("Pictures", "Documents", "tone.wav", "data.bin", "clip.mp4"),
            OrderTypes.LAST_MODIFIED_ASC to listOf("Documents", "Pictures", "tone.wav", "clip.mp4", "data.bin"),
            OrderTypes.LAST_MODIFIED_DESC to listOf("Pictures", "Documents", "data.bin", "clip.mp4", "tone.wav")
        ).forEach { (order, names) ->
            PreferencesManager.setOrderListSelection(order.identifier)
            // the trashed file comes last in every order
            assertEquals(order.name, names + "old-draft.txt", RealmManager.getItemsInFolder(null, realm).map { it.name })
        }
        RealmManager.closeRealmInstance(realm)
    }

    @Test
    fun aPayloadWithoutItsIdLeavesNoWriteOpen() {
        // another Realm of this thread stays open, as a screen's does
        val realm = RealmManager.getRealmInstance()
        // The payloads carry a name or target but no id, and each call must return null; checking
        // the still-open instance after every call shows that call left no write pending.
        assertNull(RealmManager.createOrUpdateItem(JSONObject().put("name", "nameless")))
        assertFalse(realm.isInTransaction)
        assertNull(RealmManager.createOrUpdateUser(JSONObject().put("name", "nobody@example.test")))
        assertFalse(realm.isInTransaction)
        assertNull(RealmManager.createOrUpdateNodeShare(JSONObject().put("target", "u1")))
        assertFalse(realm.isInTransaction)
        RealmManager.closeRealmInstance(realm)
    }
}
