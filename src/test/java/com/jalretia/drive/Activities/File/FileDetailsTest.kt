/*
 * Drives the file details screens end to end under Robolectric, opening them the way a user would:
 * sign in, pick a pager tab, tap a row's more button, then tap Info in the options sheet. The
 * private helpers chain in that order. Each helper waits through settle until its condition holds,
 * so asynchronous replies and layout passes land before the next step. Tests change the server's
 * data through store, then check both the store and the views. That way each assertion ties a
 * screen to what the server holds.
 */
package com.jalretia.drive.Activities.File

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.CollapsingToolbarLayout
import com.jalretia.drive.Activities.Items.ItemListHostActivity
import com.jalretia.drive.Activities.Main.MainActivity
import com.jalretia.drive.Activities.Share.AddCollaboratorsActivity
import com.jalretia.drive.BottomSheets.EditUserShareBottomSheetFragment
import com.jalretia.drive.BottomSheets.ItemOptionsBottomSheetFragment
import com.jalretia.drive.Components.BottomSheetListItem
import com.jalretia.drive.DriveTest
import com.jalretia.drive.Managers.WSManager
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Const
import com.jalretia.drive.Utils.Utils
import com.jalretia.zextrasavatar.JalretiaEditTextChipGroup

import java.text.SimpleDateFormat
import java.time.Duration

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import stubs.server.Acl

class FileDetailsTest : DriveTest() {
    /**
     * Looks up a user's id in the server's store by email. The !! makes an unknown address fail
     * the test with a NullPointerException.
     */
    private fun id(email: String) = server.store.userByEmail(email)!!.id
    /**
     * Formats epoch milliseconds with the pattern "d MMM yyyy" in the default locale, so
     * assertions compare only the day. A null time makes SimpleDateFormat throw
     * IllegalArgumentException.
     */
    private fun day(time: Long?) = SimpleDateFormat("d MMM yyyy").format(time)
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Idles the looper with the clock running, so layout passes and delayed posts happen. */
    private fun settle(what: String, condition: () -> Boolean) = waitFor(what) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }

    /**
     * Searches depth-first, checking each fragment before its children, and returns the first
     * instance of cls that has a view. A fragment whose view is gone counts as absent, which lets
     * a test detect a dismissed sheet.
     */
    private fun <T> fragment(fm: FragmentManager, cls: Class<T>): T? = fm.fragments.firstNotNullOfOrNull {
        if (cls.isInstance(it) && it.view != null) cls.cast(it) else fragment(it.childFragmentManager, cls)
    }

    /**
     * Only children the RecyclerView has laid out are searched, so the row must be on screen. Each
     * retry calls list again, because the fragment may not have its view yet.
     */
    private fun row(list: () -> View?, name: String): View {
        var row: View? = null
        settle("row $name") {
            row = list()?.findViewById<RecyclerView>(R.id.items_recycler)?.children
                ?.firstOrNull { it.findViewById<TextView>(R.id.file_list_item_title).text == name }
            row != null
        }
        return row!!
    }

    /**
     * Switching the pager first lets it create that page's fragment. The returned lambda looks the
     * fragment up on every call under FragmentPagerAdapter's "android:switcher" tag format, so
     * callers can retry before the page exists.
     */
    private fun tab(main: MainActivity, tab: Int): () -> View? {
        main.findViewById<ViewPager>(R.id.viewpager_main).currentItem = tab
        return { main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewpager_main}:$tab")?.view }
    }

    /**
     * Taps the row's more button and waits until the options sheet has a view. It returns that
     * view so the caller can tap an entry in it.
     */
    private fun options(from: FragmentActivity, list: () -> View?, name: String): View {
        row(list, name).findViewById<View>(R.id.file_list_item_moreButton).performClick()
        var sheet: ItemOptionsBottomSheetFragment? = null
        settle("options of $name") { sheet = fragment(from.supportFragmentManager, ItemOptionsBottomSheetFragment::class.java); sheet != null }
        return sheet!!.requireView()
    }

    /**
     * A non-empty owner field is taken as the sign that the details have loaded, before any
     * assertion runs.
     */
    private fun info(from: FragmentActivity, list: () -> View?, name: String): FileDetailsActivity {
        options(from, list, name).findViewById<View>(R.id.info_bottomSheet).performClick()
        return started(FileDetailsActivity::class.java, from).also { details ->
            settle("details of $name") { text(details, R.id.file_details_owner).isNotEmpty() }
        }
    }

    private fun openRoot(name: String): FileDetailsActivity {
        val main = signIn()
        return info(main, tab(main, 0), name)
    }

    /**
     * Walks the window's whole view tree for a TextView showing exactly this text, wherever the
     * message sits inside that window.
     */
    private fun shown(activity: Activity, text: String): Boolean {
        fun find(view: View): Boolean = (view is TextView && view.text.toString() == text) ||
            (view is ViewGroup && view.children.any { find(it) })
        return find(activity.window.decorView)
    }

    private fun collaborators(details: Activity) =
        details.findViewById<RecyclerView>(R.id.collaborators_list_recycler).children
            .map { it.findViewById<TextView>(R.id.rec_title).text.toString() }.toList()

    @Test
    fun detailsShowTheNodeAsTheServerHoldsIt() {
        val sunset = node("sunset.png")!!
        // The description is set on the server before sign-in, so the screen can only have it from
        // the server.
        store { sunset.description = "Evening sky" }
        val main = signIn()
        // sunset.png lives inside Pictures, so its details are opened from the folder's own list
        // activity.
        row(tab(main, 0), "Pictures").findViewById<View>(R.id.file_list_item_container).performClick()
        val folder = started(ItemListHostActivity::class.java, main)
        val details = info(folder, { folder.currentItemListFragment.view }, "sunset.png")
        val you = details.getString(R.string.you)
        // The position is waited for separately, as it may fill in after the owner field that info
        // waits on.
        settle("position") { text(details, R.id.file_position) == "Pictures" }
        assertEquals(you, text(details, R.id.file_details_owner))
        assertEquals("Image", text(details, R.id.file_type))
        assertEquals(Utils.fromBytesToSizeString(sunset.size), text(details, R.id.file_details_dimension))
        // Each expected text is the day followed by the translated "you" string for the signed-in
        // user.
        assertEquals("${day(sunset.lastUpdate)} - $you", text(details, R.id.file_last_modified))
        assertEquals("${day(sunset.creationDate)} - $you", text(details, R.id.file_creator_name))
        assertEquals(details.getString(R.string.available_for_download), text(details, R.id.file_state))
        assertEquals("Evening sky", details.findViewById<BottomSheetListItem>(R.id.file_details_description).getSubtitle())
        assertEquals(details.getString(R.string.no_link), text(details, R.id.file_link_type))
        assertEquals("sunset.png", details.findViewById<CollapsingToolbarLayout>(R.id.toolbar_file_detail).title)
    }

    @Test
    fun aFoldersTypeIsFolder() {
        assertEquals("Folder", text(openRoot("Documents"), R.id.file_type))
    }

    @Test
    fun creatorRowKeepsTheCreatorWhenTheOwnersDetailsArrive() {
        // alice's root is shared with bob for editing so that bob can create a folder there. The
        // folder's creator and its root's owner are then different users.
        store {
            val bob = userByEmail("bob@example.test")!!
            val alice = userByEmail("alice@example.test")!!
            upsertShare(alice, alice.rootId, bob.email, Acl.EDIT)
            createFolder(bob, alice.rootId, "From Bob")
        }
        val details = openRoot("From Bob")
        settle("creator") { text(details, R.id.file_creator_name).contains("Bob Baker") }
        // Requests alice's user record and waits until no request is pending. The test checks that
        // this later arrival leaves the creator row naming Bob Baker.
        WSManager.getUser(arrayOf(id("alice@example.test")))
        settle("user details") { WSManager.requestList.isEmpty() }
        // The always-true condition just spends one more settle pass, so any update posted by the
        // reply reaches the views before the assertion.
        settle("redraw") { true }
        assertTrue(text(details, R.id.file_creator_name).contains("Bob Baker"))
    }

    @Test
    fun descriptionIsSavedAndABlankOneRefused() {
        val details = openRoot("tone.wav")
        details.findViewById<View>(R.id.file_details_description).performClick()
        val edit = started(ChangeFileDescriptionActivity::class.java, details)
        // Robolectric tracks the activity's focused view apart from the window.
        shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.et_text_change))
        // Three spaces count as blank: the done action must refuse them and set the field's error
        // to the invalid-description text.
        type(edit, R.id.et_text_change, "   ")
        shadowOf(edit).clickMenuItem(R.id.action_done)
        assertEquals(edit.getString(R.string.invalid_text_description), edit.findViewById<EditText>(R.id.et_text_change).error)
        type(edit, R.id.et_text_change, "A test tone")
        shadowOf(edit).clickMenuItem(R.id.action_done)
        // The edit screen finishing marks the save as done; only then is the server's copy
        // checked.
        settle("description saved") { edit.isFinishing }
        assertEquals("A test tone", node("tone.wav")!!.description)
        // The details subtitle is polled, because it changes only after the edit screen has
        // closed.
        settle("description shown") {
            details.findViewById<BottomSheetListItem>(R.id.file_details_description).getSubtitle() == "A test tone"
        }
    }

    @Test
    fun linkIsCreatedWithPasswordAsPublicOrCollaboratorsOnlyAndRevoked() {
        val tone = node("tone.wav")!!
        val details = openRoot("tone.wav")
        details.findViewById<View>(R.id.public_link_container).performClick()
        val link = started(FileDetailsLinkActivity::class.java, details)
        assertEquals(link.getString(R.string.type_collaborators), text(link, R.id.details_link_title))
        // At this point the store already holds a link for the file, and that link is not public.
        assertEquals(false, store { link(tone.id)!!.public })

        link.findViewById<View>(R.id.link_set_collaborator_controller).performClick()
        val kind = started(ChangeFileLinkTypeActivity::class.java, link)
        kind.findViewById<View>(R.id.link_set_public_controller).performClick()
        // Robolectric does not pass results between activities. So the type screen's result code
        // and intent are fed back to the link screen by hand, under the request that started the
        // type screen.
        shadowOf(link).receiveResult(shadowOf(link).nextStartedActivityForResult.intent, shadowOf(kind).resultCode, shadowOf(kind).resultIntent)
        link.findViewById<SwitchCompat>(R.id.switch_password_link).performClick()
        type(link, R.id.edt_password_link, "s3cret")
        link.findViewById<View>(R.id.link_detail_save).performClick()
        // The store is polled until the link turns public, then read once for its password and
        // token.
        settle("public link") { store { link(tone.id)!!.public } }
        val saved = store { link(tone.id)!! }
        assertEquals("s3cret", saved.password)
        settle("link shown") { text(details, R.id.file_link_type) == details.getString(R.string.type_public) }
        // The shown link is the server URL, then "/s/", then the link's token.
        assertEquals("${server.url}/s/${saved.token}", text(details, R.id.details_link_text))

        details.findViewById<View>(R.id.public_link_container).performClick()
        val again = started(FileDetailsLinkActivity::class.java, details)
        shadowOf(again).clickMenuItem(R.id.action_revoke_link)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle("link revoked") { again.isFinishing }
        // After confirming, the store must hold no link for the file, and the details must fall
        // back to the no-link text.
        assertNull(store { link(tone.id) })
        settle("no link shown") { text(details, R.id.file_link_type) == details.getString(R.string.no_link) }
    }

    @Test
    fun copyingPutsTheLinkOnTheClipboard() {
        val data = node("data.bin")!!
        // A link is created on the server before the details open, and its token must end the
        // shown link text.
        val link = store { upsertLink(userByEmail("alice@example.test")!!, data.id, true, null) }
        val details = openRoot("data.bin")
        settle("link shown") { text(details, R.id.details_link_text).endsWith(link.token) }
        // Tapping the link image must put the full URL, server URL plus "/s/" plus token, as the
        // clipboard's first item.
        details.findViewById<View>(R.id.details_link_img).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("${server.url}/s/${link.token}", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun collaboratorFoundByPartOfTheirNameIsAddedWithEditRights() {
        val details = openRoot("tone.wav")
        details.findViewById<View>(R.id.collaborator_container_title).performClick()
        val add = started(AddCollaboratorsActivity::class.java, details)
        val chips = add.findViewById<JalretiaEditTextChipGroup>(R.id.collaborators_editTextChipGroup)
        (chips.children.last() as EditText).setText("bak")
        val results = add.findViewById<RecyclerView>(R.id.add_collab_users_recycler)
        // "bak" is part of Bob Baker's surname, and exactly one result row must appear.
        settle("search results") { results.childCount == 1 }
        assertEquals("Bob Baker", results.getChildAt(0).findViewById<TextView>(R.id.rec_title).text.toString())
        results.getChildAt(0).findViewById<View>(R.id.container).performClick()
        add.findViewById<View>(R.id.permission_selection).performClick()
        var sheet: EditUserShareBottomSheetFragment? = null
        settle("permission sheet") { sheet = fragment(add.supportFragmentManager, EditUserShareBottomSheetFragment::class.java); sheet != null }
        sheet!!.requireView().findViewById<View>(R.id.direct_perm_edit).performClick()
        // The sheet counts as closed once fragment no longer finds it with a view, so the pick is
        // made before the add button is tapped.
        settle("permission picked") { fragment(add.supportFragmentManager, EditUserShareBottomSheetFragment::class.java) == null }
        add.findViewById<View>(R.id.fab_add_collab).performClick()
        settle("shared") { add.isFinishing }
        val tone = node("tone.wav")!!
        val share = store { sharesOf(tone.id).single() }
        // Comparing pairs checks in one assertion that the file's single share targets bob with
        // edit rights.
        assertEquals(id("bob@example.test") to Acl.EDIT, share.targetId to share.acl)
        settle("collaborator listed") { collaborators(details) == listOf("Bob Baker") }
    }

    @Test
    fun aSearchTheServerFailsLeavesTheResultsAsTheyWere() {
        val details = openRoot("tone.wav")
        details.findViewById<View>(R.id.collaborator_container_title).performClick()
        val add = started(AddCollaboratorsActivity::class.java, details)
        val field = add.findViewById<JalretiaEditTextChipGroup>(R.id.collaborators_editTextChipGroup).children.last() as EditText
        field.setText("bak")
        val results = add.findViewById<RecyclerView>(R.id.add_collab_users_recycler)
        settle("search results") { results.childCount == 1 }
        // The original dispatcher is kept, so every request except the auto-complete one is still
        // answered as before.
        val routes = server.mockWebServer.dispatcher
        var failed = false
        server.mockWebServer.dispatcher = object : Dispatcher() {
            // Only a request whose path equals the auto-complete endpoint gets a 500 reply with an
            // error body, and serving that reply sets failed.
            override fun dispatch(request: RecordedRequest) = if (request.path != Const.Endpoint.AUTO_COMPLETE_REQ) routes.dispatch(request)
                else MockResponse().setResponseCode(500).setBody("""{"Body":{"Fault":{"Detail":{"Error":{"Code":"service.FAILURE"}}}}}""").also { failed = true }
        }
        val crashes = ArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught exceptions on any thread are collected here instead of ending the run. The
        // previous handler is restored in the finally block.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            field.setText("car")
            settle("the failed search") { failed }
            // idleFor moves only the main looper's clock, so this gives real time to any other
            // thread still handling the reply.
            Thread.sleep(500)
            settle("the reply handled") { true }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        // No thread may have thrown, and the earlier search result must still be listed.
        assertEquals(listOf<Throwable>(), crashes)
        assertEquals("Bob Baker", results.getChildAt(0).findViewById<TextView>(R.id.rec_title).text.toString())
    }

    @Test
    fun collaboratorPermissionIsChangedAndTheyAreRemoved() {
        val pictures = node("Pictures")!!
        val details = openRoot("Pictures")
        // The test expects Pictures to start with Bob Baker as its only collaborator, so his row
        // is the first child.
        settle("collaborator listed") { collaborators(details) == listOf("Bob Baker") }
        details.findViewById<RecyclerView>(R.id.collaborators_list_recycler).getChildAt(0)
            .findViewById<View>(R.id.container).performClick()
        var sheet: EditUserShareBottomSheetFragment? = null
        settle("share sheet") { sheet = fragment(details.supportFragmentManager, EditUserShareBottomSheetFragment::class.java); sheet != null }
        sheet!!.requireView().findViewById<View>(R.id.direct_perm_edit).performClick()
        settle("edit rights") { store { sharesOf(pictures.id).single().acl == Acl.EDIT } }
        // The delete tap waits until the sheet's progress bar is hidden again after the rights
        // change.
        settle("sheet redrawn") { sheet!!.requireView().findViewById<View>(R.id.progress_bottomSheet).visibility == View.GONE }
        sheet!!.requireView().findViewById<View>(R.id.delete_share_item).performClick()
        settle("share removed") { store { sharesOf(pictures.id).isEmpty() } }
        settle("collaborator gone") { collaborators(details).isEmpty() }
    }

    @Test
    fun viewerCanNeitherManageTheLinkNorEditTheDescription() {
        // bob signs in with his own password; for him, Pictures is listed in the third tab.
        val main = signIn("bob@example.test", "bob-password")
        val details = info(main, tab(main, 2), "Pictures")
        // For this user the description row is disabled, and tapping the link row must show the
        // no-permission message.
        assertFalse(details.findViewById<View>(R.id.file_details_description).isEnabled)
        details.findViewById<View>(R.id.public_link_container).performClick()
        settle("message") { shown(details, details.getString(R.string.no_permission_link_properties)) }
    }

    @Test
    fun userWithoutShareRightsIsToldSo() {
        val main = signIn()
        // The search item may not be in the toolbar menu right after sign-in, so it is waited for
        // before use.
        settle("menu") { main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.app_bar_icon_main) != null }
        val search = main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.app_bar_icon_main)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("Projects", true)
        val found = started(ItemListHostActivity::class.java, main)
        options(found, { found.currentItemListFragment.view }, "Projects")
            .findViewById<View>(R.id.add_collaborators_bottomSheet).performClick()
        // The message is looked for in the results activity's window, where the options sheet was
        // opened.
        settle("message") { shown(found, found.getString(R.string.no_perm_collaborator_edit)) }
    }
}
