/*
 * Hosts one ItemListFragment that shows a folder, a search result or a copy/move destination
 * picker, chosen by the adapter-type extra. onCreate first reads the intent extras and loads the
 * folder and the selected items from Realm in setupData, then builds the toolbar, fragment and
 * speed-dial FAB in setupView; that order matters because every view step reads folderItem, items
 * and fileAdapterType. Going back to a parent folder starts a new instance of this activity with
 * FLAG_ACTIVITY_CLEAR_TOP, the parent id, the type, the node ids and the root id. The fragment
 * calls back through ItemListFragmentInterface when a copy or move ends or is cancelled, or when a
 * share request finishes; these callbacks reset fields and rerun setupView or setupFAB.
 */
package com.jalretia.drive.Activities.Items

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialView
import com.jalretia.drive.Activities.Base.DriveBaseActivity
import com.jalretia.drive.Managers.FileManager
import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Models.Realm.Item
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Const
import com.jalretia.drive.Utils.Enums
import com.jalretia.drive.Utils.Utils
import kotlin.math.abs

class ItemListHostActivity : DriveBaseActivity(), ItemListFragmentInterface {


    /**
     * Folder whose contents are listed; when it is null, folderItem stays null and new folders are
     * created under the Realm root node.
     */
    var folderId: String? = null
    var folderItem: Item? = null


    var fileAdapterType: Enums.FileAdapterType = Enums.FileAdapterType.NORMAL
    var currentTab: Int = 0
    var rootId: String? = null
    var searchName: String? = null

    /**
     * Starts true and is set only by setupFAB, which hides the FAB when the user does not own the
     * folder and has no share above VIEW; actionModeEnded reads it before showing the FAB again.
     */
    var fabIsVisible = true

    /**
     * Ids of the nodes being copied or moved; items holds their Realm items, which feed the
     * subtitle and the folder to return to after a cancel.
     */
    var nodesIds: Array<String>? = null
    var items: Array<Item>? = null
    lateinit var currentItemListFragment: ItemListFragment
    /**
     * Looked up with findViewById on each access, so it only works after setContentView.
     */
    private val fab: SpeedDialView get() = findViewById(R.id.fab)

    companion object {
        const val CURRENT_TAB_EXTRA = "currentTab"
        const val FOLDER_ID_EXTRA = "folderId"
        const val NODE_ID_EXTRA = "nodeId"
        const val FILE_ADAPTER_TYPE_EXTRA = "fileAdapterType"
        const val ROOT_ID_EXTRA = "rootId"
        const val SEARCH_NAME_EXTRA = "searchName"
        const val TAG = "ItemListHostActivity"
    }


    override fun enabledNavigationButton(value: Boolean) {
        super.enabledNavigationButton(value)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_list_host)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setupData()
        setupView()
    }

    private fun setupData() {
        /*Get fileAdapterType to start*/
        intent?.extras?.getInt(FILE_ADAPTER_TYPE_EXTRA)?.let {
            // The extra holds an enum ordinal. A missing extra reads as 0, which selects the first
            // constant. Callers write it with .ordinal, so the enum order must stay the same.
            fileAdapterType = Enums.FileAdapterType.values()[it]
        }

        folderId = intent?.extras?.getString(FOLDER_ID_EXTRA)
        nodesIds = intent?.extras?.getStringArray(NODE_ID_EXTRA)
        rootId = intent?.extras?.getString(ROOT_ID_EXTRA)
        searchName = intent?.extras?.getString(SEARCH_NAME_EXTRA)
        // The elvis default covers only a missing extras bundle; a bundle without this key already
        // gives 0 from getInt.
        currentTab = intent?.extras?.getInt(CURRENT_TAB_EXTRA) ?: 0


        // Without a folder id the method returns here, so items stays null even when node ids were
        // passed.
        folderItem = RealmManager.getItem(folderId ?: return, realm)

        items = RealmManager.getItems(nodesIds ?: return, realm).toTypedArray()

    }

    private fun setupView() {

        setupToolbarData()

        setupFragment()

        setupFAB()

    }

    private fun setupFAB() {
        // For normal browsing of a folder owned by someone else, the FAB needs a share whose ACL
        // is neither NONE nor VIEW; a missing share also hides it. When folderItem is null,
        // fabIsVisible keeps its current value.
        if (fileAdapterType == Enums.FileAdapterType.NORMAL) {
            folderItem?.let {
                if (it.ownerId != PreferencesManager.getUserUUID()) {
                    val nodeShare = RealmManager.getNodeShare(folderId ?: "", PreferencesManager.getUserUUID(), realm)
                    fabIsVisible = nodeShare != null && (nodeShare.acl != Enums.ACLType.NONE) && (nodeShare.acl != Enums.ACLType.VIEW)
                }
            }
        }

        if (fabIsVisible && fileAdapterType == Enums.FileAdapterType.NORMAL) {
            fab.show()
            fab.addActionItem(
                    SpeedDialActionItem.Builder(R.id.fab_create_folder, R.drawable.ic_eva_folder_add_outline)
                            .setFabBackgroundColor(ContextCompat.getColor(this, R.color.backgroundElevation))
                            .setFabImageTintColor(ContextCompat.getColor(this, R.color.icon_list_color))
                            .setLabelBackgroundColor(ContextCompat.getColor(this, R.color.backgroundElevation))
                            .setLabelColor(ContextCompat.getColor(this, R.color.icon_list_color))
                            .setLabel(getString(R.string.action_crete_new_folder))
                            .setLabelClickable(false)
                            .create()
            )
            fab.addActionItem(
                    SpeedDialActionItem.Builder(R.id.fab_upload_file, R.drawable.ic_eva_cloud_upload_outline)
                            .setFabBackgroundColor(ContextCompat.getColor(this, R.color.backgroundElevation))
                            .setFabImageTintColor(ContextCompat.getColor(this, R.color.icon_list_color))
                            .setLabelBackgroundColor(ContextCompat.getColor(this, R.color.backgroundElevation))
                            .setLabelColor(ContextCompat.getColor(this, R.color.icon_list_color))
                            .setLabel(getString(R.string.upload_file))
                            .setLabelClickable(false)
                            .create()
            )
            fab.setOnActionSelectedListener { actionItem ->
                when (actionItem?.id) {
                    R.id.fab_create_folder -> {
                        // Creates the new folder in the current folder, or in the root node when
                        // no folder id was passed.
                        Utils.creteNewFolder(folderId
                                ?: RealmManager.getRootNodeID(realm), this@ItemListHostActivity)
                        fab.toggle()
                        false
                    }
                    R.id.fab_upload_file -> {
                        // Upload needs an existing folder that is not deleted; otherwise a
                        // snackbar explains why and the dial closes.
                        if (folderItem != null && !folderItem!!.deleted)
                            Utils.performFileSearch(this@ItemListHostActivity)
                        else {
                            showSnackbar(getString(R.string.cannot_upload_delete))
                            fab.toggle()
                        }
                        false
                    }
                    else -> false
                }
            }
            findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(
                    AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                        if (fileAdapterType == Enums.FileAdapterType.NORMAL) {
                            val scrollRange = appBarLayout.totalScrollRange
                            // Hides the FAB only when the app bar is fully collapsed: with
                            // totalScrollRange 168, offset -168 gives 0 and hides it, offset -100
                            // gives -68 and shows it.
                            if (abs(verticalOffset) - scrollRange == 0)
                                fab.hide()
                            else
                                fab.show()
                        }
                    }
            )
        } else
            fab.hide()
    }

    private fun setupToolbarData() {
        // In SEARCH mode with a search name "cat", the title reads the search label followed by
        // "cat" in quotes; in every other case it is the folder name, or null when no folder was
        // loaded.
        supportActionBar?.title = if (fileAdapterType == Enums.FileAdapterType.SEARCH) (if (!searchName.isNullOrEmpty()) "${(getString(R.string.search_title))} \"${(searchName)}\"" else (folderItem?.name)) else (folderItem?.name)
        if (fileAdapterType == Enums.FileAdapterType.COPY || fileAdapterType == Enums.FileAdapterType.MOVE) {
            supportActionBar?.let {
                val actionString = (if (fileAdapterType == Enums.FileAdapterType.COPY) getString(R.string.paste) else getString(R.string.move)).capitalize()
                // With 3 items the subtitle is the action plus the count string formatted with 3;
                // with a single item it is the action plus the item name in quotes.
                val selectionString = if ((items?.size ?: 0) > 1) {
                    " " + (String.format((getString(R.string.files_selected_composed_string)), (items?.size
                            ?: 0)))
                } else {
                    " \"" + items?.first()?.name + "\""
                }
                it.subtitle = "${actionString}${selectionString}"
            }
        } else {
            supportActionBar?.subtitle = null
        }
        // Only normal browsing lets the toolbar scroll away and come back on any downward scroll;
        // copy, move and search keep it pinned.
        if (fileAdapterType == Enums.FileAdapterType.NORMAL) {
            addScrollFlags()
        } else {
            clearScrollFlags()
        }
    }

    private fun setupFragment() {
        // The fragment receives the same extras this activity read, so it lists the same folder,
        // selection and search.
        currentItemListFragment = ItemListFragment.newInstance(
                Enums.FragmentType.GENERAL,
                fileAdapterType,
                currentTab,
                folderId,
                nodesIds,
                rootId,
                searchName
        )

        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_frame, currentItemListFragment)
                .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Const.UPLOAD_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // A multiple selection arrives in clipData and is uploaded as one list; a single file
            // arrives in data.data, and when neither is set the method returns without uploading.
            data.clipData?.apply {
                val uris = ArrayList<Uri>()
                for (index in 0 until itemCount) {
                    uris.add(getItemAt(index).uri)
                }
                FileManager.performFilesUpload(this@ItemListHostActivity, uris, folderId)
            } ?: FileManager.performFilesUpload(this, listOf(data.data ?: return), folderId)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        backActivityIntent()
        return true
    }

    override fun onBackPressed() {
        // At the root of a copy or move the screen stays open, and back only shows the hint.
        if (fileAdapterType in listOf(Enums.FileAdapterType.COPY, Enums.FileAdapterType.MOVE) && folderItem?.nodeId == rootId) return backActivityIntent()
        // The default back handling runs first, then backActivityIntent may still open the parent
        // folder.
        super.onBackPressed()
        backActivityIntent()
    }

    private fun backActivityIntent() {
        when (fileAdapterType) {
            Enums.FileAdapterType.NORMAL -> {
                // Normal browsing goes up only when the folder has an id, is not the given root
                // and its parent is not the Realm root node; a folder directly under the root node
                // therefore finishes with the slide animation instead.
                if (!folderItem?.nodeId.isNullOrEmpty() && folderItem?.nodeId != rootId && folderItem?.parentNodeUUID != RealmManager.getRootNodeID(realm)) {
                    backPressedNavigationStartActivity()
                } else {
                    finish()
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
                }
            }
            Enums.FileAdapterType.COPY, Enums.FileAdapterType.MOVE -> {
                // Copy and move open the parent until the picker reaches rootId, where back only
                // shows a hint.
                if (folderItem?.nodeId != rootId) {
                    backPressedNavigationStartActivity()
                } else {
                    showSnackbar(getString(R.string.root_dir_back_adv))
                }
            }
            Enums.FileAdapterType.SEARCH -> {
                finish()
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
            }
            else -> {
            }
        }
    }

    /**
     * searchName and currentTab are not forwarded, so the parent screen opens with tab 0.
     * CLEAR_TOP removes any activities above an existing instance of this activity in the task.
     */
    private fun backPressedNavigationStartActivity() {
        val newIntent = Intent(this, ItemListHostActivity::class.java)
        newIntent.putExtra(FILE_ADAPTER_TYPE_EXTRA, fileAdapterType.ordinal)
        newIntent.putExtra(NODE_ID_EXTRA, nodesIds)
        newIntent.putExtra(FOLDER_ID_EXTRA, folderItem?.parentNodeUUID)
        newIntent.putExtra(ROOT_ID_EXTRA, rootId)
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(newIntent)
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    private fun clearScrollFlags() {
        val params = findViewById<Toolbar>(R.id.toolbar).layoutParams as AppBarLayout.LayoutParams
        // No scroll flags pin the toolbar so it no longer scrolls away.
        params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
    }

    private fun addScrollFlags() {
        val params = findViewById<Toolbar>(R.id.toolbar).layoutParams as AppBarLayout.LayoutParams
        params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
    }

    /**
     * While a selection action mode is active, the toolbar is pinned and expanded and the FAB is
     * hidden; actionModeEnded restores the scroll flags and shows the FAB only if fabIsVisible.
     */
    override fun actionModeStarted() {
        super.actionModeStarted()
        clearScrollFlags()
        findViewById<AppBarLayout>(R.id.app_bar_layout).setExpanded(true, false)
        fab?.hide()
    }

    override fun actionModeEnded() {
        super.actionModeEnded()
        addScrollFlags()
        findViewById<AppBarLayout>(R.id.app_bar_layout).setExpanded(true, false)
        if(fabIsVisible)
            fab?.show()
    }

    override fun showSnackbar(text: String) {
        Snackbar.make(
                findViewById(R.id.item_list_activity_container),
                text,
                Snackbar.LENGTH_LONG
        ).show()
    }

    override fun actionCancelled() {
        super.actionCancelled()
        // A cancelled copy or move follows the same exit path as a finished one, but also returns
        // to the source folder.
        moveCopyOperationDone(true)
    }

    override fun nodesCopiedMoved(success: Boolean, moved: Boolean, error: String?) {
        super.nodesCopiedMoved(success, moved, error)
        // The UI work is posted to the main thread before it touches views.
        runOnUiThread {
            if (success)
                moveCopyOperationDone(false)
            else {
                enabledNavigationButton(true)
                // This server error code gets its own localized message; any other error shows its
                // raw text, or the generic message when error is null.
                if (error == "DRIVE_NAME_ALREADY_EXISTS_IN_FOLDER") {
                    Log.e("ItemListFragment", "ERROR ${Enums.ErrorResponse.DRIVE_NAME_ALREADY_EXISTS_IN_FOLDER.value}")
                    Snackbar.make(
                            findViewById(R.id.item_list_activity_container),
                            getString(R.string.name_already_exists_in_folder_error),
                            Snackbar.LENGTH_SHORT
                    ).show()
                } else {
                    Log.e("ItemListFragment", "ERROR  ${error ?: getString(R.string.error_generic_response)}")
                    Snackbar.make(
                            findViewById(R.id.item_list_activity_container),
                            error ?: getString(R.string.error_generic_response),
                            Snackbar.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    override fun showErrorSnackbar(message: String) {
        Snackbar.make(
                findViewById(R.id.item_list_activity_container),
                message,
                Snackbar.LENGTH_LONG
        ).show()
    }

    /**
     * When neither the current folder nor the source folder of the first item is the root node,
     * this screen turns into normal browsing and rebuilds its views. Otherwise it finishes.
     * Example: after cancelling a copy from folder A while browsing folder B, folderId becomes A
     * and A is shown.
     */
    private fun moveCopyOperationDone(isCancel: Boolean) {
        if (folderId != RealmManager.getRootNodeID(realm) && items?.first()?.parentNodeUUID != RealmManager.getRootNodeID(realm)) {
            fileAdapterType = Enums.FileAdapterType.NORMAL
            nodesIds = null
            if (isCancel) {
                folderId = items?.first()?.parentNodeUUID
                // If the source folder id is null, the method returns before setupView, so the
                // fields are changed but the views are not rebuilt.
                folderItem = RealmManager.getItem(folderId ?: return, realm)
            }
            // Rerunning setupView redraws the toolbar, replaces the fragment and recomputes the
            // FAB for the new NORMAL state.
            setupView()
        } else {
            finish()
        }
    }

    override fun onSharedListRequestEnd(nodeId: String) {
        super.onSharedListRequestEnd(nodeId)
        runOnUiThread {
            // Only a share request for the folder on screen matters; setupFAB then recomputes FAB
            // visibility from the share loaded from Realm.
            if (folderId == nodeId) {
                Log.e(TAG, "Request acl folder success")
                setupFAB()
            }
        }

    }


}
