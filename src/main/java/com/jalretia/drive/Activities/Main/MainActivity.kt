/*
 * Hosts the main screen for a logged-in user: a tabbed pager of item lists, a navigation drawer
 * with an account header and settings links, a toolbar search field, and a speed-dial button for
 * new folders and uploads. onCreate builds the pager, tabs and drawer only when ZxAuthProvider
 * reports a login. Tab selection and socket connection both lead into getTabItems. getTabItems
 * reads currentTab and the shared WSManager.requestedTabsSinceLastConnection set, so each tab's
 * list is only requested while its number is not yet in that set. Fragments call back through
 * ItemListFragmentInterface for snackbars, request-id changes and action mode, which locks paging,
 * tabs and toolbar scrolling until it ends.
 */
package com.jalretia.drive.Activities.Main

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialView
import com.mikepenz.aboutlibraries.LibsBuilder
import com.jalretia.drive.Activities.Base.DriveBaseActivity
import com.jalretia.drive.Activities.Items.ItemListFragmentInterface
import com.jalretia.drive.Activities.Items.ItemListHostActivity
import com.jalretia.drive.Activities.Settings.AboutActivity
import com.jalretia.drive.Activities.Settings.FileSettingsActivity
import com.jalretia.drive.Activities.Settings.SettingsActivity
import com.jalretia.drive.Activities.Settings.ThemeSettingsActivity
import com.jalretia.drive.Extend.CustomViewPager
import com.jalretia.drive.Managers.FileManager
import com.jalretia.drive.Managers.Network.NetworkManager
import com.jalretia.drive.Managers.Network.NetworkUtils
import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Managers.WSManager
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Const
import com.jalretia.drive.Utils.Enums
import com.jalretia.drive.Utils.Utils
import com.jalretia.drive.Utils.ZxAuthProvider
import com.jalretia.zextrasavatar.JalretiaAvatarView
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Acts as the drawer's item listener and as the callback target for the list fragments shown in
 * the pager.
 */
class MainActivity :
    DriveBaseActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    ItemListFragmentInterface {

    /**
     * Position of the selected tab, compared against Enums.FragmentType tabNumber values. It
     * starts at 0 and is read by setupFAB, getTabItems and the app bar listener, and is passed on
     * to search.
     */
    var currentTab: Int = 0
    /**
     * Id returned by the most recent list or search request sent from getTabItems; updateRequestID
     * swaps it when the server side replaces that id.
     */
    var requestID: String? = null
    /**
     * Kept from onCreateOptionsMenu so a submitted search can collapse the search action view.
     */
    private var menu: Menu? = null
    /**
     * Holds the trimmed query only while the search intent is built, then is reset to empty.
     */
    private var searchQuery = ""

    companion object {
        const val TAG = "MainActivity"

        /**
         * Clears the current task and starts this activity as the root of a new one, so Back from
         * here does not return to screens that were already in the task.
         */
        fun start(context: Context) {
            val intent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        // Without a login the layout is shown but gets no adapter, listeners or drawer setup.
        if (ZxAuthProvider.appIsLoggedIn()) {
            requestNotificationPermission()
            setupView()
            setupDrawer()
        }
    }

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
        // versions skip the request entirely; the request is made only while the permission is not
        // yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Permission is not granted
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    101
                )
            }
        }
    }

    private fun setupView() {
        // The same adapter feeds the pager, and setupWithViewPager takes the tab titles from it,
        // so tabs and pages stay in step.
        val sectionsPagerAdapter = MainPagerAdapter(this.supportFragmentManager)

        this.findViewById<CustomViewPager>(R.id.viewpager_main).adapter = sectionsPagerAdapter
        this.findViewById<TabLayout>(R.id.tabs_main).setupWithViewPager(this.findViewById(R.id.viewpager_main))

        // Runs before any tab listener exists, so it sees currentTab at its initial value of 0.
        setupFAB()

        this.findViewById<TabLayout>(R.id.tabs_main).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting a tab only records its position; it neither fetches nor changes the
            // speed dial.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                currentTab = tab!!.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                Log.e(TAG, tab!!.position.toString())

                // The speed dial is shown only on the All Files tab and hidden on every other tab.
                if (tab.position == Enums.FragmentType.ALL_FILES.tabNumber) {
                    findViewById<SpeedDialView>(R.id.fab).show()
                } else {
                    findViewById<SpeedDialView>(R.id.fab).hide()
                }

                currentTab = tab.position
                // When the socket is down, no request is sent here; onSocketConnected later
                // fetches whatever tab is current at that moment.
                if (WSManager.isConnected()) {
                    getTabItems()
                }
            }
        })
    }

    private fun setupFAB() {
        // Actions and listeners are attached only if the starting tab is All Files; otherwise the
        // dial is just hidden.
        if (currentTab == Enums.FragmentType.ALL_FILES.tabNumber) {
            findViewById<SpeedDialView>(R.id.fab).addActionItem(
                SpeedDialActionItem.Builder(R.id.fab_create_folder, R.drawable.ic_eva_folder_add_outline)
                    .setFabBackgroundColor(ContextCompat.getColor(this, R.color.backgroundElevation))
                    .setFabImageTintColor(ContextCompat.getColor(this, R.color.icon_list_color))
                    .setLabelBackgroundColor(ContextCompat.getColor(this, R.color.backgroundElevation))
                    .setLabelColor(ContextCompat.getColor(this, R.color.icon_list_color))
                    .setLabel(getString(R.string.action_crete_new_folder))
                    .setLabelClickable(false)
                    .create()
            )
            findViewById<SpeedDialView>(R.id.fab).addActionItem(
                SpeedDialActionItem.Builder(R.id.fab_upload_file, R.drawable.ic_eva_cloud_upload_outline)
                    .setFabBackgroundColor(ContextCompat.getColor(this, R.color.backgroundElevation))
                    .setFabImageTintColor(ContextCompat.getColor(this, R.color.icon_list_color))
                    .setLabelBackgroundColor(ContextCompat.getColor(this, R.color.backgroundElevation))
                    .setLabelColor(ContextCompat.getColor(this, R.color.icon_list_color))
                    .setLabel(getString(R.string.upload_file))
                    .setLabelClickable(false)
                    .create()
            )
            val activity = this@MainActivity
            // Hides the dial once the app bar is fully collapsed. For example, with
            // totalScrollRange 168, an offset of -168 gives 168 - 168 = 0 and the dial hides,
            // while -40 gives -128 and it shows. Other tabs are left untouched.
            findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(
                AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                    if (activity.currentTab == Enums.FragmentType.ALL_FILES.tabNumber) {
                        if (Math.abs(verticalOffset) - appBarLayout.totalScrollRange == 0) {
                            activity.findViewById<SpeedDialView>(R.id.fab).hide()
                        } else {
                            activity.findViewById<SpeedDialView>(R.id.fab).show()
                        }
                    }
                }
            )

            // Upload opens a picker through Utils.performFileSearch; onActivityResult handles
            // results with Const.UPLOAD_REQUEST. New folders are created under the root node id
            // read from this activity's realm, and toggle closes the dial afterwards.
            findViewById<SpeedDialView>(R.id.fab).setOnActionSelectedListener { actionItem ->
                when (actionItem?.id) {
                    R.id.fab_upload_file -> {
                        Utils.performFileSearch(activity)
                    }
                    R.id.fab_create_folder -> {
                        Utils.creteNewFolder(RealmManager.getRootNodeID(activity.realm), activity)
                        activity.findViewById<SpeedDialView>(R.id.fab).toggle()
                    }
                    else -> {}
                }
                false
            }
        } else {
            findViewById<SpeedDialView>(R.id.fab).hide()
        }
    }

    /**
     * During action mode the toolbar is pinned so the selection bar stays in view.
     */
    private fun clearScrollFlags() {
        val params = this.findViewById<Toolbar>(R.id.toolbar).layoutParams as AppBarLayout.LayoutParams
        params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
    }
    /**
     * Restores scroll-off with enter-always, so the toolbar leaves on scroll and returns on any
     * scroll back.
     */
    private fun addScrollFlags() {
        val params = this.findViewById<Toolbar>(R.id.toolbar).layoutParams as AppBarLayout.LayoutParams
        params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
    }

    /**
     * Picks the request for the current tab. All Files calls getItemList with every argument null.
     * The shared, starred and trash tabs call searchRequest with their enum query and
     * Const.ITEM_LIST_LIMIT, and the !! requires each of those entries to carry a query. The tab
     * number is added to the set only after the request is sent, so further calls for that tab
     * send nothing while it stays in the set. A position matching no tab does nothing.
     */
    private fun getTabItems() {
        when (currentTab) {
            Enums.FragmentType.ALL_FILES.tabNumber -> {
                if (!WSManager.requestedTabsSinceLastConnection.contains(currentTab)) {
                    requestID = WSManager.getItemList(null, null, null, null)
                    WSManager.requestedTabsSinceLastConnection.add(currentTab)
                }
            }
            Enums.FragmentType.SHARED_BY_ME.tabNumber -> {
                if (!WSManager.requestedTabsSinceLastConnection.contains(currentTab)) {
                    requestID = WSManager.searchRequest(Enums.FragmentType.SHARED_BY_ME.query!!, Const.ITEM_LIST_LIMIT, null)
                    WSManager.requestedTabsSinceLastConnection.add(currentTab)
                }
            }
            Enums.FragmentType.SHARED_WITH_ME.tabNumber -> {
                if (!WSManager.requestedTabsSinceLastConnection.contains(currentTab)) {
                    requestID = WSManager.searchRequest(Enums.FragmentType.SHARED_WITH_ME.query!!, Const.ITEM_LIST_LIMIT, null)
                    WSManager.requestedTabsSinceLastConnection.add(currentTab)
                }
            }
            Enums.FragmentType.STARRED.tabNumber -> {
                if (!WSManager.requestedTabsSinceLastConnection.contains(currentTab)) {
                    requestID = WSManager.searchRequest(Enums.FragmentType.STARRED.query!!, Const.ITEM_LIST_LIMIT, null)
                    WSManager.requestedTabsSinceLastConnection.add(currentTab)
                }
            }
            Enums.FragmentType.TRASH.tabNumber -> {
                if (!WSManager.requestedTabsSinceLastConnection.contains(currentTab)) {
                    requestID = WSManager.searchRequest(Enums.FragmentType.TRASH.query!!, Const.ITEM_LIST_LIMIT, null)
                    WSManager.requestedTabsSinceLastConnection.add(currentTab)
                }
            }
        }
    }

    /**
     * Fetches the current tab once the socket is up; the set check keeps this from duplicating a
     * request already made.
     */
    override fun onSocketConnected() {
        super.onSocketConnected()
        getTabItems()
    }

    private fun setupDrawer() {
        val drawer = this.findViewById<DrawerLayout>(R.id.drawer_layout)
        val navigationView = this.findViewById<NavigationView>(R.id.nav_view)

        val toggle = ActionBarDrawerToggle(
            this, drawer, this.findViewById(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )

        // Pads the drawer content by the status bar height so the header starts below the status
        // bar.
        navigationView.setPadding(0, this.getStatusBarHeight(), 0, 0)

        drawer.addDrawerListener(toggle)
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        toggle.syncState()
        navigationView.setNavigationItemSelectedListener(this)

        setDrawerHeader()

        // Account info is fetched only when no name is stored but an email is. A failure is
        // ignored, so the header keeps its email-only form. The OkHttp callback runs off the main
        // thread, which is why setDrawerHeader switches to the UI thread.
        if (PreferencesManager.getName().isEmpty() && !PreferencesManager.getEmail().isNullOrEmpty()) {
            NetworkManager.getAccountInfo(
                PreferencesManager.getEmail().orEmpty(),
                object : Callback {
                    override fun onFailure(call: Call, e: IOException) {}

                    override fun onResponse(call: Call, response: Response) {
                        NetworkUtils.manageGetAccountInfoResponse(response)
                        setDrawerHeader()
                    }
                }
            )
        }

        try {
            // Shows the installed version name in the drawer; if the lookup fails, the stack trace
            // is printed and the text is left as it is.
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            this.findViewById<TextView>(R.id.drawer_version_number_txt).text = pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Also called from the network callback, so every view change inside is posted to the UI
     * thread.
     */
    private fun setDrawerHeader() {
        val navigationView = this.findViewById<NavigationView>(R.id.nav_view)
        val headerView = navigationView.getHeaderView(0)

        runOnUiThread {
            headerView.findViewById<LinearLayout>(R.id.user_header).setOnClickListener {
                goToSettingsPage(this)
            }

            // With a stored name, the header shows that name and builds the avatar from email and
            // name. Otherwise the label shows the "email" string and the avatar is built from the
            // email alone, passed twice.
            if (PreferencesManager.getName().isNotEmpty()) {
                headerView.findViewById<TextView>(R.id.drawer_user_name).text = PreferencesManager.getName()
                headerView.findViewById<JalretiaAvatarView>(R.id.drawer_avatar).setup(PreferencesManager.getEmail(), PreferencesManager.getName())
            } else {
                headerView.findViewById<TextView>(R.id.drawer_user_name).text = getString(R.string.email)
                headerView.findViewById<JalretiaAvatarView>(R.id.drawer_avatar).setup(PreferencesManager.getEmail(), PreferencesManager.getEmail())
            }
            headerView.findViewById<TextView>(R.id.drawer_email).text = PreferencesManager.getEmail()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only handles successful results of the upload request; everything else only reaches
        // super.
        if (requestCode == Const.UPLOAD_REQUEST && resultCode == Activity.RESULT_OK) {

            if (data != null) {
                // A multi-select result arrives as clipData. For example, three picked files give
                // itemCount 3 and a list of three URIs. A single pick comes through data.data
                // instead, and a null URI stops here without uploading. Both paths upload into the
                // root node.
                if (data.clipData != null) {
                    val list = ArrayList<Uri>()
                    for (i in 0 until data.clipData!!.itemCount) {
                        list.add(data.clipData!!.getItemAt(i).uri)
                    }

                    FileManager.performFilesUpload(this, list, RealmManager.getRootNodeID(this.realm))
                } else {
                    val uri = data.data ?: return
                    FileManager.performFilesUpload(this, listOf(uri), RealmManager.getRootNodeID(this.realm))
                }
            }
        }
    }

    override fun onBackPressed() {
        val drawer = this.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        menuInflater.inflate(R.menu.main_search, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The cast requires the menu and its search item to be present; a missing item throws. A
        // max width of Int.MAX_VALUE lets the field span the toolbar, and the listener is attached
        // again on each prepare.
        val search = menu?.findItem(R.id.app_bar_icon_main)?.actionView as SearchView
        search.maxWidth = Int.MAX_VALUE
        searching(search)
        return super.onPrepareOptionsMenu(menu)
    }

    private fun searching(search: SearchView) {
        search.setOnQueryTextListener(
            object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // A null or empty submission returns true and does nothing else. Any other
                    // text is trimmed, the field loses focus and collapses, and
                    // ItemListHostActivity opens with the query, the SEARCH adapter ordinal and
                    // the current tab as extras.
                    return if (!query.isNullOrEmpty()) {
                        Log.i(TAG, "Request search: \"${query.trim()}\"")
                        searchQuery = query.trim()
                        search.clearFocus()
                        menu?.findItem(R.id.app_bar_icon_main)?.collapseActionView()

                        val intent = Intent(baseContext, ItemListHostActivity::class.java)
                        intent.putExtra("searchName", searchQuery)
                        intent.putExtra("fileAdapterType", Enums.FileAdapterType.SEARCH.ordinal)
                        intent.putExtra("currentTab", currentTab)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        overridePendingTransition(R.anim.enter, R.anim.exit)
                        searchQuery = ""
                        false
                    } else {
                        true
                    }
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // Typing is only logged; results are produced only on submit.
                    Log.i(TAG, "Search text: \"$newText\"")
                    return true
                }
            }
        )
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_theme_settings -> goToThemeSettingsPage(this)
            R.id.nav_files_settings -> goToFileSettingsPage(this)
            R.id.nav_about -> goToAboutPage(this)
            R.id.nav_licenses -> goToLicensesPage()
            R.id.nav_contact_us -> {
                // The body is URI-encoded and holds a description prompt followed by the stored
                // user UUID and supported API version. ACTION_SENDTO with a mailto URI targets
                // mail apps; if none is installed, a snackbar is shown instead of crashing.
                val mailTo = "mailto:support@vendor.example" +
                    "?body=" +
                    Uri.encode(
                        "${getString(R.string.add_description_here)}: \n\n\n\n\n" +
                            "User ID:\n${PreferencesManager.getUserUUID()}\n\n" +
                            "API Version:\n${PreferencesManager.getAPISupported()}"
                    )
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse(mailTo)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Snackbar.make(this.findViewById<CoordinatorLayout>(R.id.main_container), R.string.no_mail_app_found, Snackbar.LENGTH_LONG).show()
                }
            }
            R.id.nav_logout -> ZxAuthProvider.performLogout(this)
        }

        // The drawer closes after every item, and returning true marks the item as handled.
        val drawer = this.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Adds nothing to the inherited behaviour.
     */
    override fun previewNotAvailable(nodeId: String) {
        super.previewNotAvailable(nodeId)
    }

    /**
     * Each settings helper starts its screen from the given context and applies the shared enter
     * and exit animations.
     */
    private fun goToAboutPage(context: Context) {
        val intent = Intent(context, AboutActivity::class.java)
        context.startActivity(intent)
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    private fun goToSettingsPage(context: Context) {
        val intent = Intent(context, SettingsActivity::class.java)
        context.startActivity(intent)
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    private fun goToThemeSettingsPage(context: Context) {
        val intent = Intent(context, ThemeSettingsActivity::class.java)
        context.startActivity(intent)
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    private fun goToFileSettingsPage(context: Context) {
        val intent = Intent(context, FileSettingsActivity::class.java)
        context.startActivity(intent)
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    /**
     * Opens the AboutLibraries licence list titled with the third-party text string.
     */
    private fun goToLicensesPage() {
        LibsBuilder()
            .withActivityTitle(getString(R.string.nav_third_party_text))
            .start(this)
    }

    private fun getStatusBarHeight(): Int {
        // Looks up the system's status bar height resource by name and returns 0 when it is not
        // found.
        val resourceId = this.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            this.resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    override fun onResume() {
        super.onResume()
        Log.e(TAG, currentTab.toString())
    }

    /**
     * Error and plain snackbars are anchored to main_container and stay up for LENGTH_LONG.
     */
    override fun showErrorSnackbar(message: String) {
        Snackbar.make(this.findViewById<CoordinatorLayout>(R.id.main_container), message, Snackbar.LENGTH_LONG).show()
    }

    /**
     * The nodeId is not used; every share update shows the same message.
     */
    override fun upsertShareRequestResponse(nodeId: String) {
        Snackbar.make(this.findViewById<CoordinatorLayout>(R.id.main_container), this.getString(R.string.shares_update), Snackbar.LENGTH_LONG).show()
    }

    /**
     * Keeps requestID pointing at the live request. For example, with requestID "a",
     * update("a","b") sets it to "b", while update("c","d") leaves it as "a".
     */
    override fun updateRequestID(oldRequestID: String, newRequestID: String) {
        super.updateRequestID(oldRequestID, newRequestID)
        if (oldRequestID == requestID) {
            requestID = newRequestID
        }
    }

    /**
     * Posted to the UI thread because fragments may call it from elsewhere. It pins the toolbar,
     * stops pager swiping, expands the app bar without animation and blocks tab touches.
     */
    override fun actionModeStarted() {
        runOnUiThread {
            clearScrollFlags()
            this.findViewById<CustomViewPager>(R.id.viewpager_main).isPagingEnabled = false
            this.findViewById<AppBarLayout>(R.id.app_bar_layout).setExpanded(true, false)
            changeTabLayoutClickableStatus(false)
        }
    }

    override fun actionModeEnded() {
        // Reverses actionModeStarted step by step, again expanding the app bar so it is not left
        // half-collapsed.
        runOnUiThread {
            addScrollFlags()
            this.findViewById<CustomViewPager>(R.id.viewpager_main).isPagingEnabled = true
            this.findViewById<AppBarLayout>(R.id.app_bar_layout).setExpanded(true, false)
            changeTabLayoutClickableStatus(true)
        }
    }

    override fun showSnackbar(text: String) {
        Snackbar.make(this.findViewById<CoordinatorLayout>(R.id.main_container), text, Snackbar.LENGTH_LONG).show()
    }

    // While not clickable, every tab view consumes its touch events
    private fun changeTabLayoutClickableStatus(clickable: Boolean) {
        val tabs = this.findViewById<TabLayout>(R.id.tabs_main)
        // The first child of the TabLayout is the strip whose children are the tab views. If the
        // tabs or the strip are missing, the count is 0 and the loop does nothing.
        val tabStrip = tabs?.getChildAt(0) as LinearLayout?
        val tabsNumber = tabStrip?.childCount ?: 0
        for (k in 0 until tabsNumber) {
            tabStrip?.getChildAt(k)?.setOnTouchListener { _, _ -> !clickable }
        }
    }
}
