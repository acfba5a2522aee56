/*
 * Shows a bottom sheet of actions for one or more selected drive items, given their node ids in
 * the fragment arguments. onAttach reads the arguments, onCreate opens a Realm that onDestroy
 * closes, and onViewCreated registers for network callbacks and builds the view. For items in a
 * shared-with-me context, initView asks WSManager for node rights and caches an ACLRequest per
 * node in WSManager.requestedACLsSinceLastConnection; onNodeRights reruns setActionsVisibility
 * from those cached rights. Rename and add-collaborators take two steps: the click sends a
 * request, and nodeDetailsResponse or onSharedListRequestEnd finishes the action when the reply
 * arrives. Most other rows dismiss the sheet, check the network, call WSManager or FileManager,
 * then ask the listener to clear the selection.
 */
package com.jalretia.drive.BottomSheets

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalretia.drive.Activities.File.FileDetailsActivity
import com.jalretia.drive.Activities.Items.ItemListHostActivity
import com.jalretia.drive.Activities.Share.AddCollaboratorsActivity
import com.jalretia.drive.Components.BottomSheetListItem
import com.jalretia.drive.Managers.FileManager
import com.jalretia.drive.Managers.Network.NetworkUtils
import com.jalretia.drive.Managers.Network.NetworkUtilsInterface
import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Managers.WSManager
import com.jalretia.drive.Models.Objects.ACLRequest
import com.jalretia.drive.Models.Realm.Item
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Enums
import com.jalretia.drive.Utils.Utils
import io.realm.Realm
import io.realm.RealmResults
import java.io.File

/**
 * [BottomSheetDialogFragment] that show a list of actions based on number of selected items
 */
class ItemOptionsBottomSheetFragment : BottomSheetDialogFragment(), NetworkUtilsInterface {

    /**
     * Taken from the arguments in onAttach, where it travels as a Serializable. Being lateinit,
     * any click or callback that reaches it without that argument throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: ItemOptionsBottomSheetFragmentInterface
    /**
     * Ids from the arguments. nodeIds[0] is the single target for info, rename, download, open
     * with and share, while move, copy, restore, trash and delete send the whole array.
     */
    private lateinit var nodeIds: Array<String>
    /**
     * Query result read from the fragment's own Realm in initView. It can only be read while that
     * Realm is open, so not after onDestroy.
     */
    private lateinit var items: RealmResults<Item>
    /**
     * Opened in onCreate and closed in onDestroy. It is the Realm behind items and the root-node
     * lookups in the move and copy handlers.
     */
    private lateinit var realm: Realm

    /**
     * Captured in onCreate and never cleared, so startAddCollaboratorsActivity still has a context
     * when it runs from a share-list reply.
     */
    private var currentActivity: Activity? = null
    private var currentContext: Context? = null
    /**
     * Number of share lists requested by the add-collaborators click and not yet answered. It goes
     * up once per request and down once per reply, and the permission check runs only when it
     * returns to zero.
     */
    private var shareRequestCount = 0
    /**
     * Set by the rename click. nodeDetailsResponse acts only while it is true and clears it on the
     * first matching reply, so a later details reply, such as the one sent by the info row, does
     * not start a rename.
     */
    private var wantToRenameItem = false
    private var isSearch = false
    /**
     * Defaults stay in place when the argument is missing. If either this or parentFragmentType is
     * SHARED_WITH_ME, isSharedWithMe returns true and rows become gated by cached ACLs.
     */
    private var fragmentType = Enums.FragmentType.ALL_FILES
    private var parentFragmentType = Enums.FragmentType.ALL_FILES
    private var fragmentView: View? = null

    /**
     * The theme comes from the getTheme override below.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BottomSheetDialog(requireContext(), theme)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each argument is optional. A missing one leaves the default, or leaves the lateinit
        // field unset.
        arguments?.getStringArray(NODE_IDS)?.let {
            nodeIds = it
        }
        arguments?.getSerializable(FRAGMENT_TYPE)?.let {
            // The unchecked cast throws ClassCastException if the stored Serializable is not a
            // FragmentType.
            fragmentType = it as Enums.FragmentType
        }
        arguments?.getSerializable(PARENT_FRAGMENT_TYPE)?.let {
            parentFragmentType = it as Enums.FragmentType
        }
        arguments?.getSerializable(LISTENER)?.let {
            listener = it as ItemOptionsBottomSheetFragmentInterface
        }
        arguments?.let {
            // getBoolean yields false when the key is absent.
            isSearch = it.getBoolean(IS_SEARCH)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentActivity = activity
        currentContext = context
        // Each sheet instance gets its own Realm, paired with the close call in onDestroy.
        realm = RealmManager.getRealmInstance()
    }

    override fun onDestroy() {
        super.onDestroy()
        RealmManager.closeRealmInstance(realm)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.bottom_sheet_item_options, container, false)
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered before initView, so rights replies to the requests that initView sends are
        // delivered here.
        NetworkUtils.addListener(this)
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so callbacks stop once the view is gone.
        NetworkUtils.removeListener(this)
    }

    /**
     * Closes the sheet, opens the collaborators screen for every selected id, then clears the
     * selection in the host.
     */
    private fun startAddCollaboratorsActivity() {
        dismiss()
        val intent = Intent(currentContext, AddCollaboratorsActivity::class.java)
        intent.putExtra("nodeIds", nodeIds)
        // NEW_TASK is set because the start goes through a stored context that may not be an
        // Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        currentContext?.startActivity(intent)
        currentActivity?.overridePendingTransition(R.anim.enter, R.anim.exit)
        listener.deselectAllItems()
    }

    override fun onSharedListRequestEnd(nodeId: String) {
        // Worked example: three items are selected and two are shared by someone else, so the
        // count is 2. The first reply brings it to 1 and nothing happens; the second brings it to
        // 0 and runs the check.
        shareRequestCount--
        if (shareRequestCount == 0) {
            // This runs on the socket's thread, where the fragment's Realm can't be used, so a
            // Realm of this thread is read and closed.
            val realm: Realm = RealmManager.getRealmInstance()
            // Counts the share records that give the current user SHARE on a selected id, and
            // allows the action only when that count equals nodeIds.size. With two ids and one
            // matching record, 1 ≠ 2, so the snackbar is shown instead.
            val allowed = RealmManager.getAllNodeShare(realm)
                    .filter {
                        it.acl == Enums.ACLType.SHARE && it.userId == PreferencesManager.getUserUUID() &&
                            nodeIds.contains(
                                it.nodeId
                            )
                    }
                    .size == nodeIds.size
            // Closed before branching, so the local Realm is released on both paths.
            RealmManager.closeRealmInstance(realm)
            if (allowed) {
                startAddCollaboratorsActivity()
            } else {
                listener.showInformationSnackbar(getString(R.string.no_perm_collaborator_edit))
                dismiss()
            }
        }
    }

    override fun nodeDetailsResponse(nodeId: String) {
        // Reacts only to details of the first selected node while a rename is pending. Every other
        // details reply falls through untouched.
        if (nodeId == nodeIds[0] && wantToRenameItem) {
            wantToRenameItem = false
            // A local Realm is used, and it is closed at the end of this branch.
            val realm: Realm = RealmManager.getRealmInstance()
            val item = RealmManager.getItem(nodeId, realm)
            // The stored acl of the item must be above 1, or the user gets a permission snackbar.
            // A nodeType of "file" picks the file-name helper; any other value picks the folder
            // helper.
            if (item != null && item.acl > 1) {
                if (item.nodeType == "file") {
                    // The rename helper is posted to the activity's UI thread. If the activity is
                    // already gone, nothing is posted.
                    activity?.runOnUiThread {
                        activity?.let {
                            nodeIds[0]?.let { fileId ->
                                Utils.updateFileName(fileId, it)
                            }
                        } ?: return@runOnUiThread
                    }
                } else {
                    activity?.runOnUiThread {
                        activity?.let {
                            nodeIds[0]?.let { nodeId ->
                                Utils.updateFolderName(nodeId, it)
                            }
                        } ?: return@runOnUiThread
                    }
                }
                // The sheet is dismissed right after posting, because the rename runs against the
                // activity and not the sheet.
                dismiss()
            } else {
                dismiss()
                listener.showInformationSnackbar(getString(R.string.not_permission))
            }
            RealmManager.closeRealmInstance(realm)
        }
    }

    /**
     * Loads the selected items, requests missing rights for shared-with-me items, then sets row
     * visibility and click handlers. Handlers must be set after the query, because they read
     * items.
     */
    private fun initView() {
        items = RealmManager.getItems(nodeIds, realm)

        if (isSharedWithMe()) {
            items.forEach { item ->
                if (WSManager.requestedACLsSinceLastConnection.all { it.nodeID != item.nodeId }) {
                    val aclRequest = ACLRequest(item.nodeId, item.parentNodeUUID)
                    // The request is cached before the calls go out, so onNodeRights and
                    // canPerformAction can find it.
                    WSManager.requestedACLsSinceLastConnection.add(aclRequest)
                    WSManager.getNodeRights(item.nodeId)
                    // When there is no parent, parentACL is filled at once with NONE. Otherwise
                    // the all-ACLs-present check in onNodeRights would wait for a parent reply
                    // that never comes.
                    item.parentNodeUUID?.let { WSManager.getNodeRights(it) }
                        ?: run { aclRequest.parentACL = Enums.ACLType.NONE.code }
                }
            }
        }

        createBottomSheet()
        setupOnClickEvent()
    }

    /**
     * Binds every row. Rows that reach the server check the network first and mostly dismiss
     * silently when offline.
     */
    private fun setupOnClickEvent() {
        requireView().findViewById<BottomSheetListItem>(R.id.info_bottomSheet)
            .setOnClickEvent {
                dismiss()
                // Also triggers nodeDetailsResponse, but wantToRenameItem is false then, so no
                // rename follows.
                WSManager.getItemDetails(nodeIds[0])
                val intent = Intent(context, FileDetailsActivity::class.java)
                intent.putExtra("nodeId", nodeIds[0])
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context?.startActivity(intent)
                activity?.overridePendingTransition(R.anim.enter, R.anim.exit)
            }

        // When online, the sheet stays open until nodeDetailsResponse dismisses it. Offline or
        // without a context, it only dismisses.
        requireView().findViewById<BottomSheetListItem>(
            R.id.rename_bottomSheet
        ).setOnClickEvent {
            context?.let { context ->
                if (Utils.isNetworkAvailable(context)) {
                    wantToRenameItem = true
                    WSManager.getItemDetails(nodeIds[0])
                } else {
                    dismiss()
                }
            } ?: run {
                dismiss()
            }
        }

        requireView().findViewById<BottomSheetListItem>(R.id.download_bottomSheet)
            .setOnClickEvent {
                // Permission is checked before dismissing. On denial, isStoragePermissionGranted
                // has already asked for it, and the sheet stays open with a toast.
                if (isStoragePermissionGranted()) {
                    dismiss()
                    context?.let { context ->
                        if (Utils.isNetworkAvailable(context)) {
                            FileManager.downloadInsideDeviceDownloadDirectory(nodeIds[0])
                            Toast.makeText(
                                context,
                                getString(R.string.download_dir_message),
                                Toast.LENGTH_LONG
                            )
                                .show()
                        }
                    }
                } else {
                    Toast.makeText(
                        context,
                        getString(R.string.not_permission),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }

        requireView().findViewById<BottomSheetListItem>(
            R.id.openWith_bottomSheet
        ).setOnClickEvent {
            dismiss()
            // Opens the local copy if it exists, through a FileProvider URI whose authority is the
            // package name plus ".fileprovider". Otherwise, when online, it starts a download for
            // the first node and tells the user.
            RealmManager.getItem(nodeIds[0], realm)?.let { item ->
                item.getFilePath(true)?.let { filePath ->
                    val file = File(filePath)
                    if (file.exists()) {
                        val uri = context?.let { context ->
                            FileProvider.getUriForFile(
                                context,
                                "${context?.packageName}.fileprovider",
                                file
                            )
                        }
                        // uri is null only when the fragment has no context, and then nothing
                        // opens.
                        uri?.let { uri -> FileManager.doOpenWithIntent(uri, item.mimeType) }
                    } else {
                        context?.let { context ->
                            if (Utils.isNetworkAvailable(context)) {
                                FileManager.downloadFile(nodeIds[0], false, true)
                                listener.showInformationSnackbar(getString(R.string.download_for_share))
                            }
                        }
                    }
                }
            }
        }

        requireView().findViewById<BottomSheetListItem>(
            R.id.share_bottomSheet
        ).setOnClickEvent {
            dismiss()
            // Same flow as open with, but it hands the URI to FileManager.doShareIntent, and the
            // download call differs in its flags.
            RealmManager.getItem(nodeIds[0], realm)?.let { item ->
                item.getFilePath(true)?.let { filePath ->
                    val file = File(filePath)
                    if (file.exists()) {
                        val uri = context?.let { context ->
                            FileProvider.getUriForFile(
                                context,
                                "${context?.packageName}.fileprovider",
                                file
                            )
                        }
                        uri?.let { uri -> FileManager.doShareIntent(uri, item.mimeType) }
                    } else {
                        context?.let {
                            if (Utils.isNetworkAvailable(it)) {
                                FileManager.downloadFile(nodeIds[0], true)
                                listener.showInformationSnackbar(getString(R.string.download_for_share))
                            }
                        }
                    }
                }
            }
        }

        requireView().findViewById<BottomSheetListItem>(
            R.id.move_bottomSheet
        ).setOnClickEvent {
            // Opens the item picker in MOVE mode with all ids, starting in the first item's parent
            // folder.
            dismiss()
            context?.let {
                if (Utils.isNetworkAvailable(it) && items.isNotEmpty()) {
                    val intent = Intent(context, ItemListHostActivity::class.java)
                    intent.putExtra(
                        "fileAdapterType",
                        Enums.FileAdapterType.MOVE.ordinal
                    )
                    intent.putExtra("nodeId", nodeIds)
                    intent.putExtra("folderId", items.first()?.parentNodeUUID)

                    // If any selected item is shared by another owner, browsing is rooted at the
                    // first item's parent; otherwise it is rooted at the user's root node. For
                    // example, one foreign shared item among three moves the root to that parent
                    // folder.
                    if (items.any { it.shared && it.ownerId != PreferencesManager.getUserUUID() }) {
                        intent.putExtra("rootId", items.first().parentNodeUUID)
                    } else {
                        intent.putExtra(
                            "rootId", RealmManager.getRootNodeID(realm)
                        )
                    }

                    // CLEAR_TOP reuses an existing picker instance in the task instead of stacking
                    // another one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                    listener.deselectAllItems()
                    context?.startActivity(intent)
                }
            }
        }

        requireView().findViewById<BottomSheetListItem>(R.id.copy_bottomSheet)
            .setOnClickEvent {
                dismiss()
                context?.let {
                    if (Utils.isNetworkAvailable(it)) {
                        val intent = Intent(context, ItemListHostActivity::class.java)
                        intent.putExtra(
                            "fileAdapterType",
                            Enums.FileAdapterType.COPY.ordinal
                        )
                        intent.putExtra("nodeId", nodeIds)

                        // The copy row is enabled only for a non-empty selection, so first() has
                        // an element here.
                        intent.putExtra("folderId", items.first()?.parentNodeUUID)
                        val item = items.first()
                        // Unlike move, only the first item decides whether the picker is rooted at
                        // its parent.
                        if (item != null && item.shared && item.ownerId != PreferencesManager.getUserUUID()) {
                            intent.putExtra("rootId", item.parentNodeUUID)
                        } else {
                            intent.putExtra(
                                "rootId", RealmManager.getRootNodeID(realm)
                            )
                        }

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        listener.deselectAllItems()
                        context?.startActivity(intent)
                    }
                }
            }

        requireView().findViewById<BottomSheetListItem>(
            R.id.add_collaborators_bottomSheet
        ).setOnClickEvent {
            // Items that are not shared, or that the user owns, need no check. For every other
            // item a share list is counted and requested (in that order, as a reply can arrive
            // at once), and onSharedListRequestEnd finishes the flow. The activity opens right
            // away only when all items pass without a request; otherwise the sheet stays open
            // until the lists arrive.
            context?.let {
                if (Utils.isNetworkAvailable(it)) {
                    var mine = 0
                    for (item in items) {
                        if (!item.shared || item.ownerId == PreferencesManager.getUserUUID()) {
                            mine++
                        } else {
                            shareRequestCount++
                            WSManager.getSharesList(item.nodeId)
                        }
                    }
                    // Worked example: three items with one owned gives two share-list requests and
                    // mine = 1 ≠ 3, so the sheet waits for onSharedListRequestEnd. With all three
                    // owned, mine = 3 and the screen opens at once.
                    if (mine == items.size) {
                        startAddCollaboratorsActivity()
                    }
                } else {
                    dismiss()
                }
            } ?: run {
                dismiss()
            }
        }

        requireView().findViewById<BottomSheetListItem>(
            R.id.star_bottomSheet
        ).setOnClickEvent {
            dismiss()
            context?.let { context ->
                if (Utils.isNetworkAvailable(context)) {
                    // Ids are taken from the loaded items, not nodeIds, so ids with no stored Item
                    // are not sent.
                    WSManager.setStarredNodes(items.map { it.nodeId }.toTypedArray(), true)
                    listener.deselectAllItems()
                }
            }
        }
        requireView().findViewById<BottomSheetListItem>(
            R.id.unstar_bottomSheet
        ).setOnClickEvent {
            dismiss()
            context?.let { context ->
                if (Utils.isNetworkAvailable(context)) {
                    WSManager.setStarredNodes(items.map { it.nodeId }.toTypedArray(), false)
                    listener.deselectAllItems()
                }
            }
        }

        requireView().findViewById<BottomSheetListItem>(
            R.id.remove_offline_bottomSheet
        ).setOnClickEvent {
            dismiss()
            context?.let { context ->
                if (Utils.isNetworkAvailable(context)) {
                    // Each item is removed from offline mode separately, and only when online.
                    items.forEach { FileManager.removeFilesFromOfflineMode(it) }
                }
            }
        }
        requireView().findViewById<BottomSheetListItem>(
            R.id.sync_in_offline_bottomSheet
        ).setOnClickEvent {
            dismiss()
            // Needs no network check here. It passes a plain list copied from the live results.
            FileManager.syncFilesInOfflineMode(items.toList())
        }

        requireView().findViewById<BottomSheetListItem>(
            R.id.restore_bottomSheet
        ).setOnClickEvent {
            dismiss()
            context?.let { context ->
                if (Utils.isNetworkAvailable(context)) {
                    // Restore and trash both send the raw nodeIds array.
                    WSManager.restoreItems(nodeIds)
                    listener.deselectAllItems()
                }
            }
        }

        requireView().findViewById<BottomSheetListItem>(
            R.id.send_to_trash_bottomSheet
        ).setOnClickEvent {
            dismiss()
            context?.let { context ->
                if (Utils.isNetworkAvailable(context)) {
                    WSManager.deleteItems(nodeIds)
                    listener.deselectAllItems()
                }
            }
        }

        requireView().findViewById<BottomSheetListItem>(
            R.id.delete_forever_bottomSheet
        ).setOnClickEvent {
            // The sheet closes first, and the confirmation dialog is built on the fragment's
            // context. The permanent delete is sent only from the OK button; Cancel only closes
            // the dialog.
            dismiss()
            context?.let { context ->
                if (Utils.isNetworkAvailable(context)) {
                    val dialogBuilder = AlertDialog.Builder(context)
                    dialogBuilder.setTitle(getString(R.string.delete_perm_title))
                    dialogBuilder.setMessage(getString(R.string.delete_perm_subtitle))
                    dialogBuilder.setPositiveButton(R.string.ok) { dialog, _ ->
                        WSManager.deleteItemsPermanently(nodeIds)
                        dialog.dismiss()
                        listener.deselectAllItems()
                    }
                    dialogBuilder.setNegativeButton(R.string.cancel) { dialog, _ ->
                        dialog.dismiss()
                    }
                    val dialog = dialogBuilder.create()
                    dialog?.show()
                }
            }
        }
    }

    /**
     * On API 23 and above the grant is checked at runtime. A missing grant, or a null context,
     * triggers a request with code 1 and returns false. Older versions return true.
     */
    private fun isStoragePermissionGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context?.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                true
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1
                )
                false
            }
        } else {
            true
        }
    }

    /**
     * Hides one row of each pair. The first item's offline flag picks sync or remove offline, and
     * its deleted flag picks trash versus restore and delete forever. Star is hidden only when
     * every item is starred; with 2 of 3 starred, unstar is hidden and star stays.
     */
    private fun createBottomSheet() {
        if (::items.isInitialized && items.isNotEmpty()) {
            if (items[0]?.offline == true) {
                requireView().findViewById<BottomSheetListItem>(R.id.sync_in_offline_bottomSheet)
                    .visibility = View.GONE
            } else {
                requireView().findViewById<BottomSheetListItem>(R.id.remove_offline_bottomSheet)
                    .visibility = View.GONE
            }

            if (items.all { it.starred }) {
                requireView().findViewById<BottomSheetListItem>(R.id.star_bottomSheet)
                    .visibility = View.GONE
            } else {
                requireView().findViewById<BottomSheetListItem>(R.id.unstar_bottomSheet)
                    .visibility = View.GONE
            }

            if (items[0]?.deleted == true) {
                requireView().findViewById<BottomSheetListItem>(R.id.send_to_trash_bottomSheet)
                    .visibility = View.GONE
            } else {
                requireView().findViewById<BottomSheetListItem>(R.id.restore_bottomSheet)
                    .visibility = View.GONE
                requireView().findViewById<BottomSheetListItem>(R.id.delete_forever_bottomSheet)
                    .visibility = View.GONE
            }

            // One item shows its name and an icon: the folder icon for "folder", otherwise an icon
            // chosen by MIME type.
            if (items.size == 1) {
                requireView().findViewById<TextView>(R.id.title_bottomSheet).text =
                    items[0]?.name
                requireView().findViewById<ImageView>(R.id.imageview_bottomSheet).visibility =
                    View.VISIBLE
                if (items[0]?.nodeType == "folder") {
                    requireView().findViewById<ImageView>(R.id.imageview_bottomSheet).setImageDrawable(
                        context?.let {
                            ContextCompat.getDrawable(
                                it,
                                R.drawable.ic_eva_folder_outline
                            )
                        }
                            ?: return
                    )
                } else {
                    requireView().findViewById<ImageView>(R.id.imageview_bottomSheet).setImageDrawable(
                        context?.let { context ->
                            Utils.getDrawableFromMimeType(
                                context,
                                items[0]?.mimeType ?: ""
                            )
                        }
                            ?: return
                    )
                }
            } else {
                requireView().findViewById<ImageView>(R.id.imageview_bottomSheet).visibility =
                    View.GONE

                // Several items show a count in the title, e.g. 3 fills the format string with 3.
                requireView().findViewById<TextView>(R.id.title_bottomSheet).text = String.format(
                    getString(R.string.files_selected_composed_string),
                    items.size
                )
            }
            // Called again from onNodeRights once the rights answers arrive.
            setActionsVisibility()
        }
    }

    /**
     * Enable/disable actions based on number of selected items and current fragmentType.
     * The requests that this fun must satisfy are:
     * 1. Info must be enabled only if selected items is one.
     * 2. Rename must be enabled only if selected items is one and permissions are correct.
     * 3. Download must be enabled only if selected items is one and it is not a folder.
     * 4. OpenWith must be enabled only if selected items is one and it is not a folder.
     */
    fun setActionsVisibility() {
        // Enables rows from the selection size, item types and, in a shared-with-me context, the
        // cached ACLs. Each `!shared || shared && can(x)` test is the same as `!shared || can(x)`.
        if (::items.isInitialized && items.isNotEmpty()) {
            requireView().findViewById<BottomSheetListItem>(R.id.info_bottomSheet).isEnable =
                items.size == 1
            requireView().findViewById<BottomSheetListItem>(R.id.download_bottomSheet).isEnable =
                items.size == 1 && items[0]?.getItemType() != Enums.ItemType.FOLDER
            requireView().findViewById<BottomSheetListItem>(R.id.openWith_bottomSheet).isEnable =
                items.size == 1 && items[0]?.getItemType() != Enums.ItemType.FOLDER
            requireView().findViewById<BottomSheetListItem>(R.id.share_bottomSheet).isEnable =
                items.size == 1 && items[0]?.getItemType() != Enums.ItemType.FOLDER
            // Rename needs exactly one item that is not deleted. In a shared-with-me context it
            // also needs EDIT on that item.
            requireView().findViewById<BottomSheetListItem>(R.id.rename_bottomSheet).isEnable =
                items.size == 1 && items[0]?.deleted == false && (!isSharedWithMe() || isSharedWithMe() && canPerformAction(Enums.ACLType.EDIT))
            // Move needs at least one item that is not deleted, plus the same EDIT rule as rename.
            requireView().findViewById<BottomSheetListItem>(R.id.move_bottomSheet).isEnable =
                items.any { !it.deleted } && (!isSharedWithMe() || isSharedWithMe() && canPerformAction(Enums.ACLType.EDIT))
            requireView().findViewById<BottomSheetListItem>(R.id.copy_bottomSheet).isEnable =
                !items.isNullOrEmpty()
            requireView().findViewById<BottomSheetListItem>(R.id.add_collaborators_bottomSheet).isEnable =
                items.size == 1 && (!isSharedWithMe() || isSharedWithMe() && canPerformAction(Enums.ACLType.SHARE))
            // Sync is enabled only when no selected item is a folder.
            requireView().findViewById<BottomSheetListItem>(R.id.sync_in_offline_bottomSheet).isEnable =
                items.none { it?.getItemType() == Enums.ItemType.FOLDER }
            requireView().findViewById<BottomSheetListItem>(R.id.delete_forever_bottomSheet).isEnable =
                !isSharedWithMe() || isSharedWithMe() && canPerformAction(Enums.ACLType.EDIT)

            // This reduces to !isSharedWithMe() || canPerformAction(EDIT), the same rule as delete
            // forever.
            requireView().findViewById<BottomSheetListItem>(R.id.send_to_trash_bottomSheet).isEnable =
                !(isSharedWithMe() && (!isSharedWithMe() || !canPerformAction(Enums.ACLType.EDIT)))
        }
    }

    /**
     * True when either this list or its parent list is the shared-with-me list.
     */
    private fun isSharedWithMe() =
        fragmentType == Enums.FragmentType.SHARED_WITH_ME || parentFragmentType == Enums.FragmentType.SHARED_WITH_ME

    /**
     * Every item needs a cached request whose higher value of itemACL and parentACL, with null
     * counted as 0, reaches acl.code. An item with no cached request, or an empty selection,
     * yields false. For example, a null itemACL and a parentACL equal to the code passes.
     */
    private fun canPerformAction(acl: Enums.ACLType): Boolean {
        if (::items.isInitialized && items.isNotEmpty()) {
            items.forEach {
                WSManager.requestedACLsSinceLastConnection
                    .find { aclRequest -> aclRequest.nodeID == it.nodeId }?.let { aclRequest ->
                        if (maxOf(aclRequest.itemACL ?: 0, aclRequest.parentACL ?: 0) >= acl.code) {
                            // Moves on to the next item. Falling past this point reaches return
                            // false.
                            return@forEach
                        }
                    }
                return false
            }
            return true
        }
        return false
    }

    override fun onNodeRights(nodeID: String, acl: Int) {
        // Runs on the UI thread because setActionsVisibility touches views. Visibility is
        // recomputed only once every cached request has both ACLs, so rights are evaluated after
        // all answers are in. A sheet closed before the answer has no views left to update.
        activity?.runOnUiThread {
            val cachedAclRequest = WSManager.requestedACLsSinceLastConnection
            if (view != null && cachedAclRequest.all { it.itemACL != null && it.parentACL != null }) {
                setActionsVisibility()
            }
        }
    }

    /**
     * Supplies the theme used by onCreateDialog.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    companion object {
        /**
         * Bundle keys shared by newInstance and onAttach.
         */
        const val NODE_IDS = "node_ids"
        const val FRAGMENT_TYPE = "fragment_type"
        const val PARENT_FRAGMENT_TYPE = "parent_fragment_type"
        const val LISTENER = "listener"
        const val IS_SEARCH = "is_search"

        /**
         *  Create new instance of ItemOptionsBottomSheetFragment
         * @param nodeIds ids of nodes that must be managed
         * @param fragmentType type of fragment that call this bottomSheet
         */
        fun newInstance(
            nodeIds: List<String>,
            fragmentType: Enums.FragmentType,
            parentFragmentType: Enums.FragmentType,
            listener: ItemOptionsBottomSheetFragmentInterface,
            isSearch: Boolean
        ) = ItemOptionsBottomSheetFragment().apply {
            // Stores exactly the values onAttach reads back. The id list becomes an array, and the
            // listener is stored as a Serializable.
            arguments = Bundle().apply {
                putStringArray(NODE_IDS, nodeIds.toTypedArray())
                putSerializable(FRAGMENT_TYPE, fragmentType)
                putSerializable(PARENT_FRAGMENT_TYPE, parentFragmentType)
                putSerializable(LISTENER, listener)
                putBoolean(IS_SEARCH, isSearch)
            }
        }
    }
}
