/*
 * Binds Realm Item results to rows of a RecyclerView, showing name, date, size, state icons,
 * selection and upload progress. Every bind resets each view property it touches, because holders
 * are recycled. The steps run in order: text, per-type dimming, offline/shared/star/deleted state,
 * selection look, then an upload overlay that overrides earlier visibility and the row click. Taps
 * go back through ItemListAdapterInterface, or straight to FileManager, WSManager and
 * RealmManager. A SelectionTracker keyed by nodeId, assigned from outside, decides whether a tap
 * opens an item, and FileAdapterType decides which actions are offered.
 */
package com.jalretia.drive.Activities.Items

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView

import com.jalretia.drive.Activities.Items.NodeTools.NodeDetails
import com.jalretia.drive.Extend.GlideApp
import com.jalretia.drive.Managers.FileManager
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Managers.WSManager
import com.jalretia.drive.Models.Realm.Item
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Enums.FileAdapterType
import com.jalretia.drive.Utils.Enums.ListType
import com.jalretia.drive.Utils.Enums.UploadStatus
import com.jalretia.drive.Utils.Utils

import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults

import java.text.SimpleDateFormat
import java.util.Date

import net.gotev.uploadservice.extensions.getCancelUploadIntent

/**
 * Passing true as the second argument enables Realm auto-update, so changes to the RealmResults
 * refresh the list without manual notify calls.
 */
class ItemListAdapter(val context: Context,
                   val items: RealmResults<Item>?,
                   val listType: ListType?,
                   val listener: ItemListAdapterInterface,
                   val type: FileAdapterType) : RealmRecyclerViewAdapter<Item, ItemListAdapter.ViewHolder>(
    items,
    true
) {

    /**
     * Assigned from outside after construction; while null, row taps always open items and no row
     * is drawn as selected.
     */
    var selectionTracker : SelectionTracker<String>? = null

    val TAG : String = "ConversationsListAdapter"

    /**
     * Looks up each child view once per inflated row; item holds whatever Item was last bound to
     * this holder.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val container: RelativeLayout = itemView.findViewById(R.id.file_list_item_container)
        val selectContainer: RelativeLayout = itemView.findViewById(R.id.item_container_selected)
        val title: TextView = itemView.findViewById(R.id.file_list_item_title)
        val subtitle: TextView = itemView.findViewById(R.id.file_list_item_subtitle)
        val offlineIcon: ImageView = itemView.findViewById(R.id.file_list_item_offlineIcon)
        val sharedIcon: ImageView = itemView.findViewById(R.id.file_list_item_sharedIcon)
        val uploadIcon: ImageView = itemView.findViewById(R.id.file_list_item_uploadIcon)
        val imageView: ImageView = itemView.findViewById(R.id.file_list_item_imageView)
        val starIcon: ImageView = itemView.findViewById(R.id.file_list_item_starButton)
        val optionsButton: ImageView = itemView.findViewById(R.id.file_list_item_moreButton)
        val cancelButton: ImageView = itemView.findViewById(R.id.file_list_item_cancel_button)
        val progressBar: ProgressBar = itemView.findViewById(R.id.item_progress_bar)
        val nodeDetails: NodeDetails = NodeDetails()

        var item : Item? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.item_node_list, parent, false)
        return ViewHolder(view)


    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {


        // Reads by adapterPosition rather than the position argument; if no item comes back, the
        // row is left unbound.
        viewHolder.item = getItem(viewHolder.adapterPosition)
        val item = viewHolder.item ?: return

        // Set on every bind so the holder's NodeDetails follows the recycled row's current node.
        viewHolder.nodeDetails.nodeId = item.nodeId
        // Any bound row means the list is non-empty, so the empty placeholder is hidden.
        listener.recyclerViewPlaceholderSetter(false)
        viewHolder.title.text = item.name


        // Reset on every bind, which also restores normal tap handling on a row that earlier
        // showed an upload and had its click replaced by a toast.
        viewHolder.container.setOnClickListener {
            val item = getItem(viewHolder.adapterPosition)

            val actionMode = selectionTracker?.hasSelection()
            // Because && binds tighter than ||, this reads as "no current selection, or no tracker
            // at all"; during a selection, taps are left to the tracker.
            if (actionMode != null && actionMode == false || selectionTracker == null){
                when (item?.nodeType){
                    "folder" -> listener.openFolder(viewHolder.adapterPosition)
                    "file" -> {
                        item.nodeId?.let{ id -> listener.fileClicked(id) }
                        // Only NORMAL and SEARCH actually open the file; other types only report
                        // the click to the listener.
                        when (type) {
                            FileAdapterType.NORMAL, FileAdapterType.SEARCH -> {
                                item.nodeId?.let { FileManager.manageFileOpen(it) }
                            }
                            else -> {
                            }
                        }
                    }
                }

            }
        }


        // Folder rows show only the date; file rows also append the size after a bullet.
        if (item.nodeType == "folder"){
            if (item.lastUpdateDate!= null) {
                viewHolder.subtitle.text = SimpleDateFormat("d MMM yyyy").format(Date(item.lastUpdateDate!!))
            }

            if (type == FileAdapterType.NORMAL || type == FileAdapterType.SEARCH || type == FileAdapterType.PICK){

            } else {
                // In the other adapter types folders stay fully opaque, while files drop to 0.4
                // below, so only folders look actionable.
                viewHolder.title.alpha = 1.0f
                viewHolder.subtitle.alpha = 1.0f
                viewHolder.imageView.alpha = 1.0f
                viewHolder.optionsButton.alpha = 1.0f
                viewHolder.starIcon.alpha = 1.0f
                viewHolder.offlineIcon.alpha = 1.0f
                viewHolder.sharedIcon.alpha = 1.0f
            }
        } else {

            if (type == FileAdapterType.NORMAL || type == FileAdapterType.SEARCH || type == FileAdapterType.PICK){

            } else {
                viewHolder.title.alpha = 0.4f
                viewHolder.subtitle.alpha = 0.4f
                viewHolder.imageView.alpha = 0.4f
                viewHolder.optionsButton.alpha = 0.4f
                viewHolder.starIcon.alpha = 0.4f
                viewHolder.offlineIcon.alpha = 0.4f
                viewHolder.sharedIcon.alpha = 0.4f
            }

            if (item.lastUpdateDate!= null) {
                // Expects size to be set whenever a file has a date, because of the !! on it.
                viewHolder.subtitle.text = SimpleDateFormat("d MMM yyyy").format(Date(item.lastUpdateDate!!)) + " " + "•" + " " + Utils.fromBytesToSizeString(item.size!!)
            }

        }

        if (item.offline){
            viewHolder.offlineIcon.visibility = View.VISIBLE

        } else {
            viewHolder.offlineIcon.visibility = View.GONE

        }

        if (item.shared){
            viewHolder.sharedIcon.visibility = View.VISIBLE

        } else {
            viewHolder.sharedIcon.visibility = View.GONE

        }

        // Runs after the dimming above, so the star's alpha always ends up 1.0 or 0.3, whatever
        // the adapter type.
        if (item.starred){
            viewHolder.starIcon.alpha = 1.0f
        } else {
            viewHolder.starIcon.alpha = 0.3f
        }

        if (item.deleted){
            viewHolder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.removed_item))
            viewHolder.imageView.alpha = 0.5f
        } else {
            viewHolder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundTint))
            viewHolder.imageView.alpha = 1.0f

        }

        // The tap sends the inverse of the starred value captured at bind time, and only when type
        // is NORMAL and the network is up; otherwise it does nothing.
        viewHolder.starIcon.setOnClickListener {
            if (type == FileAdapterType.NORMAL) {
                if (Utils.isNetworkAvailable(context))
                WSManager.setStarredNodes(arrayOf(item.nodeId), item.starred == false)
            }
        }

        // The bottom sheet for the node is offered only in NORMAL and SEARCH lists.
        viewHolder.optionsButton.setOnClickListener {
            if (type == FileAdapterType.NORMAL || type == FileAdapterType.SEARCH){

                listener.revealBottomSheet(item.nodeId)


            }
        }



        // Selection keys are nodeIds. A selected row swaps its icon for a checkmark tinted with
        // the primary colour, padded by 4 dp, and hides the star and options.
        if (selectionTracker?.isSelected(item.nodeId) == true) {
            viewHolder.selectContainer.background = ContextCompat.getDrawable(context, R.drawable.selected_background)

            viewHolder.itemView.isActivated = true

            GlideApp.with(context)
                .load(R.drawable.ic_eva_checkmark_circle)
                .into(viewHolder.imageView)
            viewHolder.imageView.setColorFilter(
                ContextCompat.getColor(context, R.color.colorPrimary))
            viewHolder.starIcon.visibility = View.INVISIBLE
            viewHolder.optionsButton.visibility = View.INVISIBLE

            viewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))

            viewHolder.subtitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))

            val paddingPixel = Utils.dpAsPixels(4)
            viewHolder.imageView.setPadding(paddingPixel,paddingPixel,paddingPixel,paddingPixel)

        } else {

            // Undoes every selected-state change, since a recycled holder may have been drawn as
            // selected before.
            viewHolder.selectContainer.background = null

            viewHolder.itemView.isActivated = false
            viewHolder.imageView.setPadding(0,0,0,0)

            // Star and options are shown only for NORMAL and SEARCH; other types remove them from
            // layout.
            if (type == FileAdapterType.NORMAL || type == FileAdapterType.SEARCH){
                viewHolder.starIcon.visibility = View.VISIBLE
                viewHolder.optionsButton.visibility = View.VISIBLE
            } else {
                viewHolder.starIcon.visibility = View.GONE
                viewHolder.optionsButton.visibility = View.GONE

            }

            viewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.textBody1))

            viewHolder.subtitle.setTextColor(ContextCompat.getColor(context, R.color.textBody2))

            // Folders get a fixed outline icon and tint; files get an icon and tint chosen from
            // the mime type, with an empty string when mimeType is null.
            if (item.nodeType == "folder"){
                GlideApp.with(context)
                    .load(R.drawable.ic_eva_folder_outline)
                    .into(viewHolder.imageView)
                viewHolder.imageView.setColorFilter(
                    ContextCompat.getColor(context, R.color.file_blank_doc_VCard))


            } else {

                GlideApp.with(context)
                    .load(Utils.getDrawableFromMimeType(context, item.mimeType ?: ""))
                    .into(viewHolder.imageView)

                viewHolder.imageView.setColorFilter(
                    Utils.getColorFromMimeType(context, item.mimeType ?: ""))
            }


        }


        // Comes last so it can override earlier steps: the star and options are hidden even if the
        // selection branch showed them.
        if (item.isTemporary == true && item.uploadStatus != null) {

            // A missing progress counts as 0; for example, 42 gives a subtitle of "42% • "
            // followed by the formatted size.
            val progress = item.uploadProgress ?: 0
            val subText = progress.toString() + "%" + " " + "•" + " " + Utils.fromBytesToSizeString(item.size!!)

            viewHolder.starIcon.visibility = View.GONE
            viewHolder.optionsButton.visibility = View.GONE
            viewHolder.cancelButton.visibility = View.VISIBLE
            viewHolder.uploadIcon.visibility = View.VISIBLE
            viewHolder.progressBar.visibility = View.VISIBLE

            // uploadStatus is stored as an Int and compared with the enum ordinal; while it
            // matches STARTED, the bar spins instead of showing a percentage.
            viewHolder.progressBar.isIndeterminate = item.uploadStatus == UploadStatus.STARTED.ordinal
            viewHolder.progressBar.progress = progress
            viewHolder.subtitle.text = subText

            // The isValid check skips the action if the Realm object was already deleted.
            // Otherwise the upload service is asked to cancel the upload keyed by nodeId, and the
            // local record is then removed.
            viewHolder.cancelButton.setOnClickListener {
                if (item.isValid) {
                    context.getCancelUploadIntent(item.nodeId).send()
                    RealmManager.deleteItem(item.nodeId)
                }

            }

            // Replaces the open handler set earlier in this bind, so a pending upload cannot be
            // opened.
            viewHolder.container.setOnClickListener {
                Toast.makeText(context, context.getString(R.string.wait_upload_open), Toast.LENGTH_SHORT).show()
            }

        } else {
            // Clears upload views left over from a recycled holder that showed an upload.
            viewHolder.progressBar.visibility = View.GONE
            viewHolder.cancelButton.visibility = View.GONE
            viewHolder.uploadIcon.visibility = View.GONE
        }
    }

    /**
     * Implementers must supply openFolder and recyclerViewPlaceholderSetter; fileClicked and
     * revealBottomSheet default to doing nothing.
     */
    interface ItemListAdapterInterface {

        fun openFolder(position: Int)

        fun recyclerViewPlaceholderSetter(isVisible: Boolean)

        fun fileClicked(nodeId: String) {

        }

        fun revealBottomSheet(nodeId: String) {

        }

    }

}
