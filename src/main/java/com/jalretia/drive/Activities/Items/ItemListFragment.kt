/*
 * Shows drive items read from Realm for one tab, a folder or a search, with a second list for
 * uploads still under way in a plain folder listing. newInstance writes the arguments and onCreate
 * reads them back. onViewCreated wires the views and calls setupList, which builds the adapters
 * and the selection tracker. requestItems asks WSManager for fresh data and stores the request id,
 * so the end callbacks stop the progress views only for that request. A selection starts an action
 * mode whose action opens the options sheet, and MOVE or COPY lists send the stored node ids to
 * the folder shown when OK is tapped.
 */
package com.jalretia.drive.Activities.Items

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalretia.drive.Activities.Base.DriveBaseFragment
import com.jalretia.drive.Activities.Items.NodeTools.NodeDetailsLookup
import com.jalretia.drive.Activities.Items.NodeTools.NodeKeyProvider
import com.jalretia.drive.Activities.Items.NodeTools.NodeSelectionPredicate
import com.jalretia.drive.BottomSheets.BottomSheetOrderFragmentInterface
import com.jalretia.drive.BottomSheets.BottomSheetOrderItemsFragment
import com.jalretia.drive.BottomSheets.ItemOptionsBottomSheetFragment
import com.jalretia.drive.BottomSheets.ItemOptionsBottomSheetFragmentInterface
import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Managers.WSManager
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Const
import com.jalretia.drive.Utils.Enums.FileAdapterType
import com.jalretia.drive.Utils.Enums.FragmentType
import com.jalretia.drive.Utils.Enums.ListType
import com.jalretia.drive.Utils.Utils
import io.realm.Sort

/**
 * The items of a tab, a folder or a search, from Realm; MOVE/COPY lists pick a destination folder.
 */
class ItemListFragment : DriveBaseFragment(), ItemListAdapter.ItemListAdapterInterface,
    BottomSheetOrderFragmentInterface, ItemOptionsBottomSheetFragmentInterface {

    /**
     * Stays GENERAL only when the fragment has no arguments at all.
     */
    private var fragmentType = FragmentType.GENERAL
    private var fileAdapterType = FileAdapterType.NORMAL
    private var currentTab = 0
    private var folderId: String? = null
    /**
     * Nodes being moved or copied; openFolder passes them on to each subfolder opened.
     */
    private var nodesIds: Array<String>? = null
    private var rootId: String? = null
    private var searchName: String? = null
    /**
     * Id of the request whose end stops the progress views; null when no socket was connected.
     */
    private var requestID: String? = null
    private var itemsAdapter: ItemListAdapter? = null
    private var uploadsAdapter: ItemListAdapter? = null
    private var selectionTracker: SelectionTracker<String>? = null
    /**
     * Non-null while the selection action mode is shown; onDestroyActionMode sets it back to null.
     */
    private var actionMode: ActionMode? = null
    // All files set up before the root was stored lists no folder, until it is set up again.
    private var rootMissing = false

    companion object {
        const val TAG = "ItemListFragment"
        private const val FRAGMENT_TYPE = "fragmentType"

        /**
         * Arguments survive re-creation of the fragment; the keys are the same extras
         * ItemListHostActivity uses.
         */
        fun newInstance(
            fragmentType: FragmentType,
            fileAdapterType: FileAdapterType,
            currentTab: Int,
            folderId: String? = null,
            nodesIds: Array<String>? = null,
            rootId: String? = null,
            searchName: String? = null
        ) = ItemListFragment().apply {
            arguments = Bundle().apply {
                putSerializable(FRAGMENT_TYPE, fragmentType)
                putSerializable(ItemListHostActivity.FILE_ADAPTER_TYPE_EXTRA, fileAdapterType)
                putInt(ItemListHostActivity.CURRENT_TAB_EXTRA, currentTab)
                putString(ItemListHostActivity.FOLDER_ID_EXTRA, folderId)
                putStringArray(ItemListHostActivity.NODE_ID_EXTRA, nodesIds)
                putString(ItemListHostActivity.ROOT_ID_EXTRA, rootId)
                putString(ItemListHostActivity.SEARCH_NAME_EXTRA, searchName)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The arguments must come from newInstance: a missing type reads null, and the cast
            // then throws.
            fragmentType = it.getSerializable(FRAGMENT_TYPE) as FragmentType
            fileAdapterType = it.getSerializable(ItemListHostActivity.FILE_ADAPTER_TYPE_EXTRA) as FileAdapterType
            // getInt reads 0 when the key is absent.
            currentTab = it.getInt(ItemListHostActivity.CURRENT_TAB_EXTRA)
            folderId = it.getString(ItemListHostActivity.FOLDER_ID_EXTRA)
            nodesIds = it.getStringArray(ItemListHostActivity.NODE_ID_EXTRA)
            rootId = it.getString(ItemListHostActivity.ROOT_ID_EXTRA)
            searchName = it.getString(ItemListHostActivity.SEARCH_NAME_EXTRA)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_item_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull to refresh sends the request again, and its end callback stops the spinner.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_fragment).setOnRefreshListener { requestItems() }
        view.findViewById<View>(R.id.order_selection_section).setOnClickListener {
            BottomSheetOrderItemsFragment(this).show(childFragmentManager, TAG)
        }
        // Only lists that pick a destination folder show the OK and Cancel buttons.
        val pickingFolder = fileAdapterType == FileAdapterType.MOVE || fileAdapterType == FileAdapterType.COPY
        view.findViewById<View>(R.id.buttons_container).visibility = if (pickingFolder) View.VISIBLE else View.GONE
        view.findViewById<Button>(R.id.navigation_ok).setOnClickListener { button ->
            val nodes = nodesIds ?: return@setOnClickListener
            // A list with no folderId shows the root, so the root node id becomes the destination;
            // if neither id is known, the tap does nothing.
            val destination = folderId ?: RealmManager.getRootNodeID(realm) ?: return@setOnClickListener
            // Disabled so one tap sends a single request; nodesCopiedMoved enables it again only
            // after a failure.
            button.isEnabled = false
            WSManager.moveCopyNodeToFolder(nodes, destination, fileAdapterType == FileAdapterType.MOVE)
        }
        view.findViewById<Button>(R.id.navigation_cancel).setOnClickListener {
            (activity as? ItemListFragmentInterface)?.actionCancelled()
        }
        view.findViewById<TextView>(R.id.placeholder_text).text =
            getString(if (fileAdapterType == FileAdapterType.SEARCH) R.string.no_search_results else R.string.no_items)
        setupList()
        // Only GENERAL lists request data here; they also request again on each socket connection.
        if (fragmentType == FragmentType.GENERAL) requestItems()
    }

    /**
     * Queries Realm in the chosen order; the results stay live, so the lists follow the server.
     */
    private fun setupList() {
        val view = view ?: return
        // Read from the preferences on every call, so orderChanged picks up the newly chosen
        // order.
        val order = Utils.getOrderEnumFromIdentifier(PreferencesManager.getOrderListSelection())
        view.findViewById<TextView>(R.id.order_selection_name).text = getString(
            if (order.value == "name") R.string.order_by_name else R.string.order_by_last_modified
        )
        // The arrow points one way for ascending and is turned 180 degrees for descending.
        view.findViewById<ImageView>(R.id.order_selection_arrow_icon).rotation = if (order.order == Sort.ASCENDING) 0f else 180f

        // True only for ALL_FILES while no root id is stored; itemListRequestResponseEnd then
        // calls this method again.
        rootMissing = fragmentType == FragmentType.ALL_FILES && RealmManager.getRootNodeID(realm) == null
        val items = when (fragmentType) {
            FragmentType.ALL_FILES -> RealmManager.getItemsInFolder(null, realm)
            FragmentType.SHARED_BY_ME -> RealmManager.getSharedByMeItems(realm)
            FragmentType.SHARED_WITH_ME -> RealmManager.getSharedWithMeItems(realm)
            FragmentType.STARRED -> RealmManager.getStarredItems(realm)
            FragmentType.TRASH -> RealmManager.getDeletedItems(realm)
            FragmentType.GENERAL -> if (fileAdapterType == FileAdapterType.SEARCH)
                // A missing search name searches with an empty string.
                RealmManager.getItemSearch(searchName ?: "", realm)
            else
                RealmManager.getItemsInFolder(folderId, realm)
        }
        // One observer serves both adapters and recomputes the placeholder from their combined
        // counts when either reports a full change.
        val placeholderObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = recyclerViewPlaceholderSetter(isListEmpty())
        }
        val recycler = view.findViewById<RecyclerView>(R.id.items_recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        itemsAdapter = ItemListAdapter(requireContext(), items, ListType.ITEMS, this, fileAdapterType).also {
            it.registerAdapterDataObserver(placeholderObserver)
            recycler.adapter = it
        }

        val uploadsRecycler = view.findViewById<RecyclerView>(R.id.items_upload_recycler)
        // Uploads appear only in normal root or folder listings; searches, pickers and the other
        // tabs hide that list.
        if (fileAdapterType == FileAdapterType.NORMAL && (fragmentType == FragmentType.ALL_FILES || fragmentType == FragmentType.GENERAL)) {
            uploadsRecycler.layoutManager = LinearLayoutManager(context)
            // For ALL_FILES folderId is null, so this shows uploads whose parent id is null.
            uploadsAdapter = ItemListAdapter(requireContext(), RealmManager.getUploadingItemsInFolder(folderId, realm), ListType.UPLOADS, this, fileAdapterType).also {
                it.registerAdapterDataObserver(placeholderObserver)
                uploadsRecycler.adapter = it
            }
        } else {
            uploadsRecycler.visibility = View.GONE
        }
        // Sets the first state, since the observer only reacts to later changes.
        recyclerViewPlaceholderSetter(isListEmpty())

        // Only NORMAL and SEARCH lists can select rows; without a tracker, selectionChanged never
        // runs.
        if (fileAdapterType == FileAdapterType.NORMAL || fileAdapterType == FileAdapterType.SEARCH) {
            selectionTracker = SelectionTracker.Builder(
                TAG, recycler, NodeKeyProvider(items), NodeDetailsLookup(recycler), StorageStrategy.createStringStorage()
            ).withSelectionPredicate(NodeSelectionPredicate(fragmentType, realm)).build().also {
                it.addObserver(object : SelectionTracker.SelectionObserver<String>() {
                    override fun onSelectionChanged() = selectionChanged()
                })
                // Only the items adapter gets the tracker; upload rows can't be selected.
                itemsAdapter?.selectionTracker = it
            }
        }
    }

    /**
     * For example, 0 items and 2 uploads give 2, so the placeholder stays hidden.
     */
    private fun isListEmpty() = (itemsAdapter?.itemCount ?: 0) + (uploadsAdapter?.itemCount ?: 0) == 0

    /**
     * Asks the server for this list; the request's end (or no socket) stops the progress views.
     */
    private fun requestItems() {
        // Tabs other than ALL_FILES search with their fixed query, for example STARRED with
        // is:starred. With no socket the id is null and the progress views stop at once.
        requestID = if (!WSManager.isConnected()) null else when (fragmentType) {
            FragmentType.ALL_FILES -> WSManager.getItemList(null, null, null, null)
            FragmentType.GENERAL -> if (fileAdapterType == FileAdapterType.SEARCH)
                WSManager.searchRequest(searchName ?: "", Const.ITEM_LIST_LIMIT, null)
            else
                WSManager.getItemList(folderId, null, null, null)
            else -> WSManager.searchRequest(fragmentType.query ?: "", Const.ITEM_LIST_LIMIT, null)
        }
        showLoading(requestID != null)
    }

    /**
     * Posted to the UI thread because socket callbacks call it from other threads.
     */
    private fun showLoading(loading: Boolean) {
        activity?.runOnUiThread {
            val swipe = view?.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_fragment) ?: return@runOnUiThread
            // Only stops the swipe spinner; the user's pull gesture is what starts it.
            if (!loading) swipe.isRefreshing = false
            // The toolbar bar shows only while loading and no pull-to-refresh spinner is already
            // showing.
            view?.findViewById<View>(R.id.toolbar_progress)?.visibility =
                if (loading && !swipe.isRefreshing) View.VISIBLE else View.GONE
        }
    }

    /**
     * No selection finishes the action mode. The first selection starts it, and each change sets
     * the title to the count, for example 3 with the composed string.
     */
    private fun selectionChanged() {
        val count = selectionTracker?.selection?.size() ?: 0
        if (count == 0) {
            // finish runs onDestroyActionMode, which nulls actionMode and tells the activity.
            actionMode?.finish()
            return
        }
        if (actionMode == null) {
            actionMode = (activity as? AppCompatActivity)?.startSupportActionMode(actionModeCallback)
            (activity as? ItemListFragmentInterface)?.actionModeStarted()
        }
        actionMode?.title = String.format(getString(R.string.files_selected_composed_string), count)
    }

    private val actionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.item_list_selection, menu)
            return true
        }

        // Returning false means the menu was not changed.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            // Any menu item opens the options sheet for all the selected ids; with no selection
            // the click is not handled.
            showOptions(selectionTracker?.selection?.toList() ?: return false)
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Nulled before the selection is cleared, so the selectionChanged this triggers finds
            // no mode to finish again.
            actionMode = null
            selectionTracker?.clearSelection()
            (activity as? ItemListFragmentInterface)?.actionModeEnded()
        }
    }

    private fun showOptions(nodeIds: List<String>) {
        // Maps the tab to its type, for example currentTab 3 to STARRED. GENERAL's -1 never
        // matches a tab, so an unknown tab falls back to ALL_FILES.
        val parentFragmentType = FragmentType.values().firstOrNull { it.tabNumber == currentTab } ?: FragmentType.ALL_FILES
        ItemOptionsBottomSheetFragment.newInstance(nodeIds, fragmentType, parentFragmentType, this, fileAdapterType == FileAdapterType.SEARCH)
            .show(childFragmentManager, ItemOptionsBottomSheetFragment::class.java.simpleName)
    }

    /**
     * Opens the folder in a new host activity that carries the tab, the root and the nodes being
     * moved, so a pick can go on deeper.
     */
    override fun openFolder(position: Int) {
        val item = itemsAdapter?.getItem(position) ?: return
        val intent = Intent(context, ItemListHostActivity::class.java)
        intent.putExtra(ItemListHostActivity.FOLDER_ID_EXTRA, item.nodeId)
        // A folder found by a search opens as a plain listing.
        intent.putExtra(ItemListHostActivity.FILE_ADAPTER_TYPE_EXTRA,
            (if (fileAdapterType == FileAdapterType.SEARCH) FileAdapterType.NORMAL else fileAdapterType).ordinal)
        intent.putExtra(ItemListHostActivity.NODE_ID_EXTRA, nodesIds)
        intent.putExtra(ItemListHostActivity.ROOT_ID_EXTRA, rootId)
        intent.putExtra(ItemListHostActivity.CURRENT_TAB_EXTRA, currentTab)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    override fun recyclerViewPlaceholderSetter(isVisible: Boolean) {
        view?.findViewById<View>(R.id.items_list_placeholder)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Shows the options sheet for this one node.
     */
    override fun revealBottomSheet(nodeId: String) = showOptions(listOf(nodeId))

    /**
     * Ends any selection first, then rebuilds the adapters and the tracker in the new order.
     */
    override fun orderChanged() {
        actionMode?.finish()
        setupList()
    }

    override fun showInformationSnackbar(text: String) {
        (activity as? ItemListFragmentInterface)?.showSnackbar(text)
    }

    /**
     * Posted to the UI thread so callers on other threads can use it.
     */
    override fun deselectAllItems() {
        activity?.runOnUiThread { selectionTracker?.clearSelection() }
    }

    /**
     * Tab lists don't refresh here; only folder and search lists ask again on reconnection.
     */
    override fun onSocketConnected() {
        if (fragmentType == FragmentType.GENERAL) requestItems()
    }

    // The ids are compared on the UI thread, where requestItems stores them, so an early reply isn't missed.
    // The root's listing, asked for once the roots are stored, also sets up a list that lacked the root.
    override fun itemListRequestResponseEnd(key: String?) {
        activity?.runOnUiThread {
            if (key == requestID) showLoading(false)
            if (rootMissing) setupList()
        }
    }

    override fun searchRequestResponseEnd(key: String?, query: String?, success: Boolean, error: String?) {
        activity?.runOnUiThread {
            // Replies for other requests are ignored; an error text shows only for a failure that
            // carries one.
            if (key != requestID) return@runOnUiThread
            showLoading(false)
            if (!success && error != null) showInformationSnackbar(error)
        }
    }

    /**
     * Follows a request that was sent again under a new id, but only if it is this fragment's
     * request.
     */
    override fun updateRequestID(oldRequestID: String, newRequestID: String) {
        activity?.runOnUiThread { if (oldRequestID == requestID) requestID = newRequestID }
    }

    override fun nodesCopiedMoved(success: Boolean, moved: Boolean, error: String?) {
        // A success leaves the button disabled; a failure enables it again so the user can retry.
        if (!success) activity?.runOnUiThread { view?.findViewById<Button>(R.id.navigation_ok)?.isEnabled = true }
    }

    override fun onDestroyView() {
        // Ends the action mode while the view still exists, so the selection is cleared and the
        // activity is told.
        actionMode?.finish()
        super.onDestroyView()
    }
}
