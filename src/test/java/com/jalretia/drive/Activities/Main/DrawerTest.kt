/*
 * Checks three entries of the main screen's navigation drawer: the licences screen, the contact
 * mail and logout. Each test signs in and fires a menu item through the NavigationView's menu. It
 * then idles the main looper half a second before looking at the started activity or the app's
 * state.
 */
package com.jalretia.drive.Activities.Main

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.navigation.NavigationView
import com.jalretia.drive.DriveTest
import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Managers.WSManager
import com.jalretia.drive.Models.Realm.Item
import com.jalretia.drive.Models.Realm.NodeShare
import com.jalretia.drive.Models.Realm.User
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Utils
import com.jalretia.zextrasauth.screens.ZxAuthActivity
import com.mikepenz.aboutlibraries.ui.LibsActivity

import java.io.File
import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DrawerTest : DriveTest() {
    private fun select(main: MainActivity, item: Int) {
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /**
     * Searches the whole view tree depth-first for a TextView showing exactly this text, so the
     * message is found wherever it is placed.
     */
    private fun shown(view: View, text: String): Boolean =
        (view is TextView && view.text.toString() == text) || (view is ViewGroup && view.children.any { shown(it, text) })

    @Test
    fun licencesListTheLibrariesWithTheirVersions() {
        val main = signIn()
        select(main, R.id.nav_licenses)
        val licences = started(LibsActivity::class.java, main)
        assertEquals(main.getString(R.string.nav_third_party_text), licences.supportActionBar!!.title)
        val list = licences.findViewById<RecyclerView>(R.id.cardListView)
        waitFor("the libraries listed") {
            // A row matches when its name and version views read the pair below. Rows without
            // those views give nulls and simply don't match.
            list.children.any { row ->
                listOf(R.id.libraryName, R.id.libraryVersion).map { row.findViewById<TextView?>(it)?.text?.toString() } == listOf("AboutLibraries Library", "10.6.3")
            }
        }
    }

    @Test
    fun contactUsWritesToSupportWithTheUserIdOrSaysThereIsNoMailApp() {
        val main = signIn()
        select(main, R.id.nav_contact_us)
        val mail = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        // The mailto data is percent-encoded, so it is decoded before looking for the line break
        // between User ID: and the user's id.
        assertTrue(Uri.decode(mail.dataString).contains("User ID:\n${server.store.userByEmail("alice@example.test")!!.id}"))

        // From here on, Robolectric treats intents that no activity can handle as unresolvable, so
        // the same entry must now show the no-mail-app message.
        shadowOf(app).checkActivities(true)
        select(main, R.id.nav_contact_us)
        assertTrue(shown(main.window.decorView, main.getString(R.string.no_mail_app_found)))
    }

    @Test
    fun logoutReturnsToTheServerScreenWithNothingOfTheUserLeft() {
        val main = signIn()
        // An offline copy in the downloads folder, which logout must delete.
        File(Utils.getDownloadDirPath(), "notes_1_copy.docx").writeText("kept offline")
        select(main, R.id.nav_logout)
        val auth = started(ZxAuthActivity::class.java, main)
        waitFor("server screen") { auth.findViewById<View?>(R.id.server_edit_text) != null }
        val realm = RealmManager.getRealmInstance()
        // Items, users and shares each must count zero in the local database.
        assertEquals(listOf(0, 0, 0), listOf(realm.where(Item::class.java), realm.where(User::class.java), realm.where(NodeShare::class.java)).map { it.findAll().size })
        // orEmpty counts both null and empty as cleared.
        assertEquals(listOf("", "", ""), listOf(PreferencesManager.getEmail(), PreferencesManager.getUserUUID(), PreferencesManager.getAuthToken()).map { it.orEmpty() })
        assertFalse(PreferencesManager.getInitialSetupDone())
        assertEquals(0, File(Utils.getDownloadDirPath()).listFiles()!!.size)
        assertFalse(WSManager.isConnected())
    }
}
