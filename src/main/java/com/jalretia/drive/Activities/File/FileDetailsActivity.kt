/*
 * Displays the details screen for one node, file or folder, whose id arrives as the "nodeId"
 * intent extra, and keeps it in step with replies from the server. Setup reads the node from the
 * local Realm store, fills the views through setFileDetails and the collaborator list, and wires
 * click handlers that open the link, description and collaborator screens or send requests through
 * WSManager. Replies come back through the callback overrides, most of which compare the id
 * against fileId, reread the Realm copy on the UI thread and redraw. Download state and progress
 * events from FileManager update the state line; the listener is added in setupView and removed in
 * onDestroy.
 */
package com.jalretia.drive.Activities.File

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.FOCUS_UP
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.Snackbar
import com.jalretia.drive.Activities.Base.DriveBaseActivity
import com.jalretia.drive.Activities.Share.AddCollaboratorsActivity
import com.jalretia.drive.Application.DriveApplication
import com.jalretia.drive.BottomSheets.EditUserShareBottomSheetFragment
import com.jalretia.drive.Components.BottomSheetListItem
import com.jalretia.drive.Managers.FileManager
import com.jalretia.drive.Managers.Network.DownloadManagerInterface
import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Managers.WSManager
import com.jalretia.drive.Models.Realm.Item
import com.jalretia.drive.Models.Realm.ItemShareLink
import com.jalretia.drive.Models.Realm.NodeShare
import com.jalretia.drive.Models.Realm.User
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Const
import com.jalretia.drive.Utils.Enums.DownloadState
import com.jalretia.drive.Utils.Utils

import java.io.File
import java.text.SimpleDateFormat

/**
 * Acts both as the collaborator adapter's listener, receiving row taps through
 * openChangePermissionActivity, and as the download listener for this node.
 */
class FileDetailsActivity : DriveBaseActivity(), UserDetailsAdapter.UserShareListAdapterInterface,
    DownloadManagerInterface {

    private val TAG = "FILE_DETAILS_ACTIVITY"

    /**
     * Created in setCollaboratorList, which setupView calls before any row can be tapped, and
     * replaced by a new adapter each time the share list is refreshed.
     */
    private lateinit var mAdapter: UserDetailsAdapter

    /**
     * Null until onCreateOptionsMenu runs; calls to changeStarMenu before then do nothing, so the
     * menu takes its star tint from item when it is created.
     */
    private var menu: Menu? = null
    /**
     * Set once from the intent extra; the !! means the activity must be started with a "nodeId"
     * string, and every id check in the callbacks compares against this value.
     */
    private var fileId: String = ""
    /**
     * Realm copy read in setupView; the permission checks treat a null item as acl 0.
     */
    private var item: Item? = null
    /**
     * Last download state reported for this node by onDownloadState; getItemState inspects the
     * download folder only while this is UNSET, so a reported START, COMPLETE, ERROR or PAUSED
     * label is not overwritten.
     */
    private var download = DownloadState.UNSET
    /**
     * Set when the user asks to create a link so that createItemShareLinkResponse opens the link
     * screen once the link exists; cleared there so later creation replies only redraw the link
     * row.
     */
    private var wantToOpenLink: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_details)
        setupView()
    }

    /**
     * Must run after setContentView, since every findViewById below needs the inflated layout.
     * Registers for download events, reads and draws the node and its collaborators, then attaches
     * click handlers that read item and fileId at tap time, not at setup.
     */
    private fun setupView() {
        FileManager.addDownloadListener(this)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        fileId = intent.extras?.getString("nodeId")!!
        item = RealmManager.getItem(fileId, realm)
        // If the node is not stored locally the detail views stay unfilled until a details reply
        // redraws them.
        if (item != null) {
            setFileDetails(item!!)
        }
        setCollaboratorList()

        findViewById<RelativeLayout>(R.id.public_link_container)?.setOnClickListener {
            // The elvis operator binds tighter than the comparison, so this is (acl or 0) > 3: an
            // acl of 4 passes, while 3 or a null item shows the no-permission snackbar.
            if (item?.acl ?: 0 > 3) {
                // An existing link opens the link screen straight away; otherwise a link is
                // created first and the screen opens from createItemShareLinkResponse.
                if (item != null && item!!.linked) {
                    val fileDetailsLinkIntent = Intent(this, FileDetailsLinkActivity::class.java)
                    fileDetailsLinkIntent.putExtra("nodeId", fileId)
                    startActivityForResult(fileDetailsLinkIntent, Const.DETAIL_FILE_LINK_CHANGE_RESULT_CODE)
                } else if (Utils.isNetworkAvailable(DriveApplication.getDriveContext())) {
                    var itemShareLink = ItemShareLink()
                    itemShareLink.nodeID = fileId
                    // The new link starts without public access, so setLinkDetails will show it
                    // with the collaborators label.
                    itemShareLink.publicAccess = false

                    // Set before the request is sent so that the reply sees it.
                    wantToOpenLink = true
                    WSManager.createItemShareLink(itemShareLink)
                }
            } else {
                Snackbar.make(
                    findViewById(R.id.itemdetails_layout),
                    getString(R.string.no_permission_link_properties),
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }

        findViewById<ImageView>(R.id.details_link_img)?.setOnClickListener {
            // Copies whatever text the link row currently shows, as last written by setFileDetails
            // or setLinkDetails.
            val clipboardManager: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText(
                "text",
                findViewById<TextView>(R.id.details_link_text).text
            )
            clipboardManager.primaryClip = (clipData)
            Snackbar.make(
                findViewById(R.id.itemdetails_layout),
                getString(R.string.copied_to_clipboard),
                Snackbar.LENGTH_LONG
            ).show()
        }

        findViewById<RelativeLayout>(R.id.collaborator_container_title)?.setOnClickListener {
            if (item != null) {
                val addCollaboratorsIntent = Intent(this, AddCollaboratorsActivity::class.java)
                // AddCollaboratorsActivity takes an array of ids under "nodeIds", here holding
                // just this node.
                addCollaboratorsIntent.putExtra("nodeIds", arrayOf(fileId))
                startActivity(addCollaboratorsIntent)
                overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        }

        // setFileDetails disables this row when acl is 1 or less; the result is handled in
        // onActivityResult, which redraws from Realm.
        findViewById<BottomSheetListItem>(R.id.file_details_description)?.setOnClickListener {
            val fileDescriptionIntent = Intent(this, ChangeFileDescriptionActivity::class.java)
            fileDescriptionIntent.putExtra("nodeId", fileId)
            startActivityForResult(fileDescriptionIntent, Const.DETAIL_FILE_CHANGED_DESCRIPTION_CODE)
        }
        findViewById<CollapsingToolbarLayout>(R.id.toolbar_file_detail).setOnClickListener {
            // Only files are opened; tapping the header of a folder does nothing.
            if (item?.nodeType == "file") {
                item?.nodeId?.let { nodeId -> FileManager.manageFileOpen(nodeId) }
            }
        }
    }

    /**
     * Item 0 of details_menu is treated as the star entry here and in changeStarMenu; the tint
     * comes from the item already loaded in setupView.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.details_menu, menu)
        this.menu = menu
        var itemStar = menu.getItem(0)
        if (item?.starred == true) {
            itemStar.icon?.setTint(Color.WHITE)
        } else {
            itemStar.icon?.setTint(ContextCompat.getColor(this, R.color.unstarred_color))
        }
        return true
    }

    override fun onOptionsItemSelected(menuitem: MenuItem): Boolean {
        return when (menuitem.itemId) {
            R.id.star_icon_details -> {
                // Sends the negation of the stored flag; the icon is not retinted here but through
                // changeStarMenu when setFileDetails next draws the node.
                WSManager.setStarredNodes(arrayOf(item!!.nodeId), !item!!.starred)
                true
            }
            R.id.name_icon_details -> run {
                // Same precedence as the link check, (acl or 0) > 1: acl 2 may rename, while 1, 0
                // or a null item get the not-permission snackbar.
                if (item?.acl ?: 0 > 1) {
                    if (item?.nodeType == "file") {
                        Utils.updateFileName(fileId, this)
                    } else {
                        Utils.updateFolderName(fileId, this)
                    }
                } else {
                    Snackbar.make(findViewById(R.id.itemdetails_layout), getString(R.string.not_permission), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show()
                }
                true
            }
            else -> super.onOptionsItemSelected(menuitem)
        }
    }

    /**
     * White marks starred and unstarred_color marks unstarred; with a null menu, before
     * onCreateOptionsMenu, this is a no-op.
     */
    fun changeStarMenu(stared: Boolean) {
        var item = menu?.getItem(0)
        item?.apply {
            if (stared) {
                this.icon?.setTint(Color.WHITE)
                Log.e(TAG, "Stared true")
            } else {
                this.icon?.setTint(ContextCompat.getColor(this@FileDetailsActivity, R.color.unstarred_color))
                Log.e(TAG, "Stared false")
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addDownloadListener in setupView so download events stop reaching this screen
        // once it is gone.
        FileManager.removeDownloadListener(this)
    }

    override fun onRestart() {
        super.onRestart()
        Log.i(TAG, "onRestart")
        // Coming back to this screen asks the server for fresh details of the node and scrolls the
        // layout back to the top.
        WSManager.getItemDetails(fileId)
        runOnUiThread { findViewById<NestedScrollView>(R.id.itemdetails_layout).fullScroll(FOCUS_UP) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The description (4) and link (7) screens return no data: the stored node is redrawn.
        if (requestCode == Const.DETAIL_FILE_CHANGED_DESCRIPTION_CODE || requestCode == Const.DETAIL_FILE_LINK_CHANGE_RESULT_CODE) RealmManager.getItem(fileId, realm)?.let { setFileDetails(it) }
    }

    override fun openChangePermissionActivity(position: Int) {
        val nodeShare = mAdapter?.getItem(position)
        if (nodeShare != null) {
            // Rows for the current user are ignored, so the share editor never opens on the user's
            // own entry.
            if (nodeShare.userId != PreferencesManager.getUserUUID()) {
                showEditShareBottomSheetDialogFragment(nodeShare)
            }
        }
    }

    private fun showEditShareBottomSheetDialogFragment(nodeShare: NodeShare) {
        val modalBottomSheet = EditUserShareBottomSheetFragment(nodeShare)
        modalBottomSheet.show(supportFragmentManager, modalBottomSheet.tag)
    }

    // CALLBACK
    override fun nodeBaseDetailsResponse(nodeId: String) {
        // Views may only be touched on the UI thread, so the Realm read and redraw are posted
        // there; replies for other nodes are ignored.
        runOnUiThread {
            if (fileId == nodeId) {
                val item = RealmManager.getItem(nodeId, realm)
                setFileDetails(item!!)
            }
        }
    }

    // CALLBACK
    override fun nodeDetailsResponse(nodeId: String) {
        runOnUiThread {
            if (fileId == nodeId) {
                // Same handling as nodeBaseDetailsResponse; the !! expects the reply's node to be
                // stored in Realm by now.
                val item = RealmManager.getItem(nodeId, realm)
                setFileDetails(item!!)
            }
        }
    }

    // CALLBACK
    override fun userDetailsResponse(userId: String) {
        // Refreshes only the rows whose user matches: owner, creator with creation date, and last
        // editor with update date, so one reply fills several rows when the same user holds more
        // than one role.
        runOnUiThread {
            var user: User? = RealmManager.getUser(userId, realm)
            if (user != null) {
                if (item!!.ownerId.equals(userId)) {
                    findViewById<TextView>(R.id.file_details_owner).text = getUser(userId)
                }
                if (item!!.creationID.equals(userId)) {
                    val creationText = findViewById<TextView>(R.id.file_creator_name)
                    // Gives day, short month name and four-digit year in the default locale, the
                    // format used for every date on this screen.
                    val formateDate = SimpleDateFormat("d MMM yyyy")
                    creationText.text = formateDate.format(item!!.creationData) + " - " + getUser(userId)
                }
                if (item!!.lastUpdateUserUUID == userId) {
                    val last = findViewById<TextView>(R.id.file_last_modified)
                    val formateDate = SimpleDateFormat("d MMM yyyy")
                    last.text = formateDate.format(item!!.lastUpdateDate) + " - " + getUser(userId)
                }
            }
        }
    }

    override fun getItemShareLinkResponse(linkId: String) {
        // Link replies are matched on the node id passed as linkId.
        if (fileId == linkId)
            runOnUiThread {
                setLinkDetails(fileId)
            }
    }

    override fun createItemShareLinkResponse(nodeId: String) {
        runOnUiThread {
            // Only a creation started from the link row opens FileDetailsLinkActivity; other
            // creation replies for this node just redraw the link row.
            if (fileId == nodeId && wantToOpenLink) {
                wantToOpenLink = false
                val fileDetailsLinkIntent = Intent(this, FileDetailsLinkActivity::class.java)
                fileDetailsLinkIntent.putExtra("nodeId", fileId)
                startActivityForResult(fileDetailsLinkIntent, Const.DETAIL_FILE_LINK_CHANGE_RESULT_CODE)
            } else if (fileId == nodeId) {
                setLinkDetails(fileId)
            }
        }
    }

    override fun revokeShareResponse(shareId: String) {
        runOnUiThread {
            // Share ids are matched on the part before the first underscore, so an id like
            // nodeA_userB refreshes the list when nodeA is this node.
            if (fileId == shareId.split("_")[0])
                setCollaboratorList()
        }
    }

    override fun onSharedListRequestEnd(nodeId: String) {
        runOnUiThread {
            if (nodeId == fileId)
                setCollaboratorList()
        }
    }

    /**
     * Redraws every section from one Item and starts requests for data still missing; their
     * replies come back through the callbacks above and redraw again. An item whose nodeId differs
     * from fileId is ignored.
     */
    private fun setFileDetails(item: Item) {
        Log.i(TAG, item.toString())
        if (item.nodeId == fileId) {
            findViewById<CollapsingToolbarLayout>(R.id.toolbar_file_detail).title = item.name
            findViewById<TextView>(R.id.file_details_owner).text = if (!item.ownerId.isNullOrEmpty()) getUser(item.ownerId!!) else ""
            findViewById<TextView>(R.id.file_type).text = Utils.getItemTypeFromMimeType(item).value
            // An acl above 1 makes the description row editable and shows its arrow; the same
            // threshold gates renaming.
            findViewById<BottomSheetListItem>(R.id.file_details_description).isEnabled = item.acl > 1
            findViewById<BottomSheetListItem>(R.id.file_details_description).setImageRightVisibility(item.acl > 1)
            if (item.itemDescription.isNullOrEmpty()) {
                findViewById<BottomSheetListItem>(R.id.file_details_description).setSubtitle(getString(R.string.description_not_found).capitalize())
            } else {
                findViewById<BottomSheetListItem>(R.id.file_details_description).setSubtitle(item.itemDescription)
            }

            changeStarMenu(item.starred)
            // Size, last-modified and state rows apply only to files and are hidden for any other
            // nodeType.
            if (item.nodeType == "file") {
                findViewById<LinearLayout>(R.id.file_details_dimension_container).visibility = VISIBLE
                findViewById<LinearLayout>(R.id.file_details_last_modified_container).visibility = VISIBLE
                findViewById<LinearLayout>(R.id.file_details_state_container).visibility = VISIBLE
                // The !! on size here and on lastUpdateUserUUID below means stored files are
                // expected to carry both.
                findViewById<TextView>(R.id.file_details_dimension).text = Utils.fromBytesToSizeString(item.size!!)
                val lastModified = findViewById<TextView>(R.id.file_last_modified)
                val formateDate = SimpleDateFormat("d MMM yyyy")
                lastModified.text = formateDate.format(item.lastUpdateDate) + " - " + getUser(item.lastUpdateUserUUID!!)
                getItemState(item)
            } else {
                findViewById<LinearLayout>(R.id.file_details_dimension_container).visibility = GONE
                findViewById<LinearLayout>(R.id.file_details_last_modified_container).visibility = GONE
                findViewById<LinearLayout>(R.id.file_details_state_container).visibility = GONE
            }

            // A linked node enables the copy icon and requests its link, whose reply calls
            // setLinkDetails; an unlinked node gets the grey no-link look and no copy icon.
            if (item.linked) {
                findViewById<ImageView>(R.id.details_link_img).isEnabled = true
                WSManager.getItemShareLink(item.nodeId)
            } else {
                findViewById<ImageView>(R.id.file_link_type_imageView).setImageResource(R.drawable.ic_link_icon)
                findViewById<ImageView>(R.id.file_link_type_imageView).setColorFilter(
                    ContextCompat.getColor(
                        DriveApplication.getDriveContext(),
                        R.color.no_link_color
                    )
                )
                findViewById<TextView>(R.id.file_link_type).text = getString(R.string.no_link)
                findViewById<TextView>(R.id.details_link_text).text = getString(R.string.no_link_text)
                findViewById<ImageView>(R.id.details_link_img).visibility = GONE
            }

            if (item.shared) {
                // Adding collaborators needs an acl above 3, so acl 4 shows the add icon and title
                // while 3 leaves them invisible but still taking space.
                findViewById<RelativeLayout>(R.id.collaborator_container_title).isEnabled = item.acl?.let { it > 3 }!!
                findViewById<ImageView>(R.id.details_add_collaborator_img).visibility = if (item.acl?.let { it > 3 }!!) View.VISIBLE else View.INVISIBLE
                findViewById<TextView>(R.id.details_add_collaborator_title).visibility = if (item.acl?.let { it > 3 }!!) View.VISIBLE else View.INVISIBLE
                // A shared node always refetches its share list; an unshared one fetches only when
                // no shares are stored locally.
                WSManager.getSharesList(item.nodeId)
            } else {
                val nodeShareList = RealmManager.getAllNodeSharesForNode(fileId, realm)
                if (nodeShareList.isEmpty()) {
                    WSManager.getSharesList(item.nodeId)
                }
            }

            Utils.setImageToolbar(findViewById(R.id.file_image_toolbar), item,this)

            // Without a creation date the details are requested from the server instead, and the
            // creator row keeps its old text until a reply redraws it.
            if (item.creationData != null) {
                val dateText = findViewById<TextView>(R.id.file_creator_name)
                val formateDate = SimpleDateFormat("d MMM yyyy")
                dateText.text = formateDate.format(item.creationData) + " - " + getUser(item.creationID!!)
            } else {
                WSManager.getItemDetails(fileId)
            }

            // Location row: the parent's name when known, the shared-with-me text for a parentless
            // node owned by someone else, otherwise hidden.
            if (item.parentNodeUUID != null) {
                parentNodeName(item.parentNodeUUID!!)
            } else if(item.shared && item.ownerId != PreferencesManager.getUserUUID()) {
                findViewById<LinearLayout>(R.id.file_details_position_container).visibility = VISIBLE
                findViewById<TextView>(R.id.file_position).text = getString(R.string.shared_with_me)
                findViewById<ImageView>(R.id.position_image).visibility = GONE
            } else {
                findViewById<LinearLayout>(R.id.file_details_position_container).visibility = GONE
            }
        }
    }

    /**
     * If the parent node is not in Realm the row is hidden and the parent's listing is requested;
     * the row shows once a later redraw finds the parent stored.
     */
    private fun parentNodeName(parentNodeID: String) {
        val position = RealmManager.getItem(parentNodeID, realm)
        if (position != null) {
            findViewById<LinearLayout>(R.id.file_details_position_container).visibility = VISIBLE
            findViewById<ImageView>(R.id.position_image).visibility = VISIBLE
            findViewById<TextView>(R.id.file_position).text = position.name
        } else {
            findViewById<LinearLayout>(R.id.file_details_position_container).visibility = GONE
            WSManager.getItemList(
                parentNodeID,
                null,
                null,
                null
            )
        }
    }

    /**
     * Draws the link row from the stored share link: public access gets the public colour and
     * label, otherwise the collaborators label; both show the link text and the copy icon.
     */
    private fun setLinkDetails(nodeId: String) {
        var itemShareLink = RealmManager.getItemShareLink(nodeId, realm)
        // No stored link yet, so it is requested and a placeholder is shown until
        // getItemShareLinkResponse calls back.
        if (itemShareLink == null) {
            WSManager.getItemShareLink(nodeId)
            findViewById<ImageView>(R.id.file_link_type_imageView).setImageResource(R.drawable.ic_link_icon)
            findViewById<ImageView>(R.id.file_link_type_imageView).setColorFilter(
                ContextCompat.getColor(
                    DriveApplication.getDriveContext(),
                    R.color.no_link_color
                )
            )
            findViewById<TextView>(R.id.file_link_type).text = getString(R.string.public_link)
            findViewById<TextView>(R.id.details_link_text).text = getString(R.string.no_link_text)
            findViewById<ImageView>(R.id.details_link_img).visibility = VISIBLE
        } else {
            findViewById<ImageView>(R.id.details_link_img).visibility = VISIBLE
            findViewById<ImageView>(R.id.details_link_img).visibility = VISIBLE
            if (itemShareLink.publicAccess == true) {
                findViewById<ImageView>(R.id.file_link_type_imageView).setImageResource(R.drawable.ic_link_icon)
                findViewById<ImageView>(R.id.file_link_type_imageView).setColorFilter(
                    ContextCompat.getColor(
                        DriveApplication.getDriveContext(),
                        R.color.public_link_color
                    )
                )
                findViewById<TextView>(R.id.file_link_type).text = getString(R.string.type_public)
                findViewById<TextView>(R.id.details_link_text).text = itemShareLink.publicLink
            } else {
                findViewById<ImageView>(R.id.file_link_type_imageView).setImageResource(R.drawable.ic_link_icon)
                findViewById<ImageView>(R.id.file_link_type_imageView).setColorFilter(ContextCompat.getColor(DriveApplication.getDriveContext(), R.color.icon_list_color))
                findViewById<TextView>(R.id.file_link_type).text = getString(R.string.type_collaborators)
                findViewById<TextView>(R.id.details_link_text).text = itemShareLink.publicLink
            }
        }
    }

    /**
     * Writes the state line: the deletion mark comes first, then for offline items a check of the
     * download folder, otherwise the available-for-download text.
     */
    private fun getItemState(item: Item) {
        if (item.deleted) {
            findViewById<TextView>(R.id.file_state).text = getString(R.string.mark_for_deletion)
        } else if (item.offline!!) {
            // While a download state is being reported, the label written by onDownloadState is
            // kept.
            if (download == DownloadState.UNSET) {
                val directoryPath = Utils.getDownloadDirPath()
                val directory = File(directoryPath)
                if (directory.exists()) {
                    val file = File(directoryPath + "/" + item.getItemNameInPath())
                    // An exact path match means the offline copy is present.
                    if (file.exists()) {
                        findViewById<TextView>(R.id.file_state).text = getString(R.string.available_offline)
                    } else {
                        // Otherwise any file whose name contains the item's name gives the
                        // new-version label, e.g. an item named report matches report_old.pdf;
                        // with no match, or no folder, the previous text stays.
                        directory.listFiles()?.let {
                            for (file in it) {
                                if (file.name.contains(item.name!!)) {
                                    findViewById<TextView>(R.id.file_state).text = getString(R.string.available_new_version)
                                }
                            }
                        }
                    }
                }
            }
        } else {
            findViewById<TextView>(R.id.file_state).text = getString(R.string.available_for_download)
        }
    }

    /**
     * The current user shows as the you string; any other id must already have a User with a name
     * in Realm, or the !! throws.
     */
    private fun getUser(idUser: String): String {
        return if (idUser == PreferencesManager.getUserUUID()) {
            getString(R.string.you)
        } else {
            val user = RealmManager.getUser(idUser, realm)!!
            user.userName!!
        }
    }

    /**
     * Builds a fresh adapter over the shares stored now, so each call picks up shares saved by the
     * latest reply.
     */
    private fun setCollaboratorList() {
        mAdapter = UserDetailsAdapter(
            this,
            RealmManager.getAllNodeSharesForNode(fileId, realm),
            this,
            realm,
            true
        )
        findViewById<RecyclerView>(R.id.collaborators_list_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.collaborators_list_recycler).adapter = mAdapter
    }

    /**
     * Records the state so getItemState knows whether to defer; UNSET and any other state
     * recompute the label from disk, returning early when item is null.
     */
    override fun onDownloadState(nodeId: String, state: DownloadState) {
        runOnUiThread {
            if (nodeId == item?.nodeId) {
                when (state) {
                    DownloadState.START -> {
                        download = DownloadState.START
                        findViewById<TextView>(R.id.file_state).text = getString(R.string.download_start)
                    }
                    DownloadState.COMPLETE -> {
                        download = DownloadState.COMPLETE
                        findViewById<TextView>(R.id.file_state).text = getString(R.string.download_complete)
                    }
                    DownloadState.ERROR -> {
                        download = DownloadState.ERROR
                        findViewById<TextView>(R.id.file_state).text = getString(R.string.download_failed)
                    }
                    DownloadState.PAUSED -> {
                        download = DownloadState.PAUSED
                        findViewById<TextView>(R.id.file_state).text = getString(R.string.download_paused)
                    }
                    DownloadState.UNSET -> {
                        download = DownloadState.UNSET
                        getItemState(item ?: return@runOnUiThread)
                    }
                    else -> {
                        getItemState(item ?: return@runOnUiThread)
                    }
                }
            }
        }
    }

    /**
     * Shows the percentage, e.g. progress 40 gives the download_progress text followed by 40%;
     * onDownloadState sets the start and end labels.
     */
    override fun onDownloadProgress(nodeId: String, progress: Int) {
        if (nodeId == item?.nodeId) {
            Log.i(TAG, getString(R.string.download_complete) + " " + progress + "%")
            findViewById<TextView>(R.id.file_state).text = getString(R.string.download_progress) + " " + progress + "%"
        }
    }
}
