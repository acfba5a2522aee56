/*
 * Tests the main screen: the lists behind its tabs, search from the toolbar, the drawer header and
 * folder creation from the speed dial. They use the ListSteps helpers and the stub account's
 * content. Rows are checked by name and, where a folder is made, by the parent stored on the
 * server.
 */
package com.jalretia.drive.Activities.Main

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.google.android.material.navigation.NavigationView
import com.jalretia.drive.Activities.Items.ItemListHostActivity
import com.jalretia.drive.Activities.Items.ListSteps
import com.jalretia.drive.R
import com.leinardi.android.speeddial.FabWithLabelView
import com.leinardi.android.speeddial.SpeedDialView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : ListSteps() {
    @Test
    fun eachTabListsItsNodesAndAnEmptyOneShowsThePlaceholder() {
        // With no stars on the server, the starred tab at position 3 has to come up empty.
        store { stars.clear() }
        val main = signIn()
        shows(tab(main, 0), "Documents", "Pictures", "clip.mp4", "data.bin", "tone.wav", "old-draft.txt")
        shows(tab(main, 1), "Pictures")
        shows(tab(main, 2), "Projects")
        val trash = tab(main, 4)
        shows(trash, "old-draft.txt")
        // A tab with rows hides the placeholder.
        assertEquals(View.GONE, trash.findViewById<View>(R.id.items_list_placeholder).visibility)
        val starred = tab(main, 3)
        // The placeholder may appear only after the empty reply, hence the wait.
        waitFor("the placeholder") { starred.findViewById<View>(R.id.items_list_placeholder).visibility == View.VISIBLE }
        assertEquals(emptyList<String>(), names(starred))
    }

    @Test
    fun searchFromTheToolbarListsTheMatchesAndAnEmptyQueryOpensNothing() {
        val main = signIn()
        val item = main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.app_bar_icon_main)
        item.expandActionView()
        idle()
        val search = item.actionView as SearchView
        shadowOf(main).clearNextStartedActivities()
        // Submitting an empty query must start nothing. The earlier clear makes the null check
        // cover only this submit.
        search.setQuery("", true)
        assertNull(shadowOf(main).nextStartedActivity)
        search.setQuery("report", true)
        val found = started(ItemListHostActivity::class.java, main)
        // The query report finds Reports as well as report.pdf.
        shows(frame(found), "Reports", "report.pdf")
    }

    @Test
    fun theDrawerShowsTheUsersNameAndEmail() {
        val main = signIn()
        main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        val header = main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        // The header fills in after sign-in, so the name is waited for and the email then read
        // directly.
        waitFor("the name") { header.findViewById<TextView>(R.id.drawer_user_name).text == "Alice Archer" }
        assertEquals("alice@example.test", header.findViewById<TextView>(R.id.drawer_email).text)
    }

    @Test
    fun theSpeedDialCreatesAFolderAndItsDialogRefusesAnEmptyName() {
        val main = signIn()
        val list = tab(main, 0)
        main.findViewById<SpeedDialView>(R.id.fab).open()
        idle()
        main.findViewById<FabWithLabelView>(R.id.fab_create_folder).fab.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getInputField().setText("x")
        // Typing and then clearing makes the empty state follow an edit before the positive button
        // is checked.
        dialog.getInputField().setText("")
        assertFalse(dialog.getActionButton(WhichButton.POSITIVE).isEnabled)
        dialog.getInputField().setText("Invoices")
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        waitFor("the folder listed") { "Invoices" in names(list) }
        // The new folder's parent on the server is the user's root, because the list was the first
        // tab.
        assertEquals(store { userByEmail("alice@example.test")!!.rootId }, node("Invoices")!!.parentId)
    }
}
