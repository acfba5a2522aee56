/*
 * Shows one user's share of a node in a bottom sheet, with its permission text, inherited parent
 * permission and a checkmark on the direct permission, and lets the user change or remove that
 * share. When built without a share, it acts as a permission picker for AddCollaboratorsActivity.
 * setupView reads the user and node from Realm, fills the views and wires the click listeners. A
 * permission click records selectedAcl, sends a WSManager request and shows the progress bar. The
 * answer comes back through the NetworkUtilsInterface callbacks, registered in onCreate and
 * removed in onDestroy, which store the new ACL in Realm and rebuild the view.
 */
package com.jalretia.drive.BottomSheets

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalretia.drive.Activities.Share.AddCollaboratorsActivity
import com.jalretia.drive.Components.BottomSheetListItem
import com.jalretia.drive.Managers.Network.NetworkUtils
import com.jalretia.drive.Managers.Network.NetworkUtilsInterface
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Managers.WSManager
import com.jalretia.drive.Models.Realm.NodeShare
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Enums
import com.jalretia.drive.Utils.Utils
import com.jalretia.zextrasavatar.JalretiaAvatarView

/**
 * A null nodeShare selects picker mode in setupView; a non-null one selects edit mode.
 */
class EditUserShareBottomSheetFragment(private val nodeShare: NodeShare?) : BottomSheetDialogFragment(), NetworkUtilsInterface {

    // The system recreates the sheet without a share, as the permission picker.
    constructor() : this(null)

    /**
     * Set in onCreateView and returned to the framework; setupView reaches views through
     * requireView instead.
     */
    private var fragmentView: View? = null

    /**
     * Code of the permission requested but not yet confirmed; while non-null, the three permission
     * rows ignore taps, and upsertShareRequestResponse clears it after storing it.
     */
    private var selectedAcl: Int? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Builds the dialog with the style from getTheme so the sheet uses BottomSheetDialogTheme.
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers for the share callbacks below; onDestroy removes the registration.
        NetworkUtils.addListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.bottom_sheet_edit_user_share, container, false)
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    override fun onDestroy() {
        super.onDestroy()
        NetworkUtils.removeListener(this)
    }

    private fun setupView() {
        if(this.nodeShare != null) {
            val realm = RealmManager.getRealmInstance()
            // With no stored user, the Realm instance is closed and the sheet keeps its layout
            // defaults.
            val user = RealmManager.getUser(this.nodeShare.userId ?: "", realm) ?: return RealmManager.closeRealmInstance(realm)
            val node = RealmManager.getItem(this.nodeShare.nodeId ?: "", realm)

            requireView().findViewById<JalretiaAvatarView>(R.id.avatar_bottomSheet).setup(user.uuid, user.name ?: user.email ?: user.uuid)

            requireView().findViewById<TextView>(R.id.title_bottomSheet).text = user.name ?: user.email ?: user.uuid
            var subtitle = ""

            // NONE hides the description block; the other types start the subtitle with their
            // description.
            when(this.nodeShare.acl) {
                Enums.ACLType.NONE -> requireView().findViewById<LinearLayout>(R.id.permission_description_container).visibility = View.GONE
                Enums.ACLType.VIEW -> subtitle = getString(R.string.user_permission_view_description)
                Enums.ACLType.EDIT -> subtitle = getString(R.string.user_permission_edit_description)
                Enums.ACLType.SHARE -> subtitle = getString(R.string.user_permission_share_description)

            }

            // Appends the parent note when both types are set, neither is NONE, and the direct
            // code is lower than the parent code, so the text becomes "<direct description>
            // <parent note>".
            if (this.nodeShare.aclParentType != null && this.nodeShare.aclDirectType != null &&
                this.nodeShare.aclParentType != Enums.ACLType.NONE &&
                this.nodeShare.aclDirectType != Enums.ACLType.NONE &&
                this.nodeShare.aclDirectType!!.code < this.nodeShare.aclParentType!!.code) {

                subtitle += " ${getString(R.string.since_parent_greater_item)}"
            }

            // The period is added in every case, including NONE, where the container is already
            // hidden.
            subtitle += "."

            // Upper-cases the first character, since the text can start with a lower-case resource
            // string.
            requireView().findViewById<TextView>(R.id.permission_description_text).text = subtitle.capitalize()

            // A null parent type falls to else and leaves the row as the layout defines it.
            when(this.nodeShare.aclParentType) {
                Enums.ACLType.NONE -> requireView().findViewById<LinearLayout>(R.id.parent_permission_container).visibility = View.GONE
                Enums.ACLType.VIEW -> {
                    requireView().findViewById<BottomSheetListItem>(R.id.parent_perm_item).setTitle(getString(R.string.view))
                    requireView().findViewById<BottomSheetListItem>(R.id.parent_perm_item).setImageLeft(ContextCompat.getDrawable(this.context ?: return, R.drawable.ic_eva_eye_outline))
                    requireView().findViewById<BottomSheetListItem>(R.id.parent_perm_item).setSubtitle(getString(R.string.view_perm_desc))
                }
                Enums.ACLType.EDIT -> {
                    requireView().findViewById<BottomSheetListItem>(R.id.parent_perm_item).setTitle(getString(R.string.edit))
                    requireView().findViewById<BottomSheetListItem>(R.id.parent_perm_item).setImageLeft(ContextCompat.getDrawable(this.context ?: return, R.drawable.ic_eva_edit_2_outline))
                    requireView().findViewById<BottomSheetListItem>(R.id.parent_perm_item).setSubtitle(getString(R.string.edit_perm_desc))
                }
                Enums.ACLType.SHARE -> {
                    requireView().findViewById<BottomSheetListItem>(R.id.parent_perm_item).setTitle(getString(R.string.share))
                    requireView().findViewById<BottomSheetListItem>(R.id.parent_perm_item).setImageLeft(ContextCompat.getDrawable(this.context ?: return, R.drawable.ic_eva_share_outline))
                    requireView().findViewById<BottomSheetListItem>(R.id.parent_perm_item).setSubtitle(getString(R.string.share_perm_desc))
                }
                else -> {}
            }

            // Only the row matching aclDirectType gets the checkmark; setupView never clears
            // icons, so resetRadioButton must run before a rebuild.
            val icon = ContextCompat.getDrawable(this.context ?: return, R.drawable.ic_eva_checkmark)
            when(this.nodeShare.aclDirectType) {
                Enums.ACLType.VIEW -> requireView().findViewById<BottomSheetListItem>(R.id.direct_perm_view).setImageRight(icon)
                Enums.ACLType.EDIT -> requireView().findViewById<BottomSheetListItem>(R.id.direct_perm_edit).setImageRight(icon)
                Enums.ACLType.SHARE -> requireView().findViewById<BottomSheetListItem>(R.id.direct_perm_share).setImageRight(icon)
                else -> {}
            }

            // Actions appear only when the node's ACL code is above EDIT's; a missing node counts
            // as 0 and hides them.
            if (node?.acl ?: 0 > Enums.ACLType.EDIT.code) {
                // Each permission row needs a non-empty email and no pending request; it records
                // the code, sends addShareToNode and shows progress until
                // upsertShareRequestResponse answers.
                requireView().findViewById<BottomSheetListItem>(R.id.direct_perm_view).setOnClickListener {
                    if (!user.email.isNullOrEmpty() && this@EditUserShareBottomSheetFragment.selectedAcl == null) {
                        this@EditUserShareBottomSheetFragment.selectedAcl = Enums.ACLType.VIEW.code
                        WSManager.addShareToNode(this@EditUserShareBottomSheetFragment.nodeShare.nodeId ?: return@setOnClickListener, user.email ?: "", Enums.ACLType.VIEW.code)
                        requireView().findViewById<ProgressBar>(R.id.progress_bottomSheet).visibility = View.VISIBLE
                    }
                }

                requireView().findViewById<BottomSheetListItem>(R.id.direct_perm_edit).setOnClickListener {
                    if (!user.email.isNullOrEmpty() && this@EditUserShareBottomSheetFragment.selectedAcl == null) {
                        this@EditUserShareBottomSheetFragment.selectedAcl = Enums.ACLType.EDIT.code
                        WSManager.addShareToNode(this@EditUserShareBottomSheetFragment.nodeShare.nodeId ?: return@setOnClickListener, user.email ?: "", Enums.ACLType.EDIT.code)
                        requireView().findViewById<ProgressBar>(R.id.progress_bottomSheet).visibility = View.VISIBLE
                    }
                }

                requireView().findViewById<BottomSheetListItem>(R.id.direct_perm_share).setOnClickListener {
                    if (!user.email.isNullOrEmpty() && this@EditUserShareBottomSheetFragment.selectedAcl == null) {
                        this@EditUserShareBottomSheetFragment.selectedAcl = Enums.ACLType.SHARE.code
                        WSManager.addShareToNode(this@EditUserShareBottomSheetFragment.nodeShare.nodeId ?: return@setOnClickListener, user.email ?: "", Enums.ACLType.SHARE.code)
                        requireView().findViewById<ProgressBar>(R.id.progress_bottomSheet).visibility = View.VISIBLE
                    }
                }

                // Removal is not gated by selectedAcl; it sends the share's current aclDirect, and
                // revokeShareResponse dismisses the sheet.
                requireView().findViewById<BottomSheetListItem>(R.id.delete_share_item).setOnClickListener {
                    if (!user.email.isNullOrEmpty()) {
                        WSManager.removeShareNode(this@EditUserShareBottomSheetFragment.nodeShare.nodeId
                                ?: return@setOnClickListener, user.email
                                ?: "", this@EditUserShareBottomSheetFragment.nodeShare.aclDirect)
                        requireView().findViewById<ProgressBar>(R.id.progress_bottomSheet).visibility = View.VISIBLE
                    }
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.actions_container).visibility = View.GONE
            }

            // Closes the instance opened at the top of the edit branch.
            RealmManager.closeRealmInstance(realm)
        } else {
            // USO IN AddCollaboratorsActivity
            requireView().findViewById<LinearLayout>(R.id.parent_permission_container).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.permission_description_container).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.actions_container).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.header_bottomSheet).visibility = View.GONE
            // With the header hidden, the direct permission title gets 16dp of side and bottom
            // padding, converted to pixels.
            requireView().findViewById<TextView>(R.id.direct_permission_text).setPadding(Utils.dpAsPixels(16), 0, Utils.dpAsPixels(16), Utils.dpAsPixels(16))

            // Outside AddCollaboratorsActivity the rows stay without listeners, so taps do
            // nothing.
            if (this.activity !is AddCollaboratorsActivity) return

            // Each row hands its type to the activity and closes the sheet, with no network
            // request.
            requireView().findViewById<BottomSheetListItem>(R.id.direct_perm_view).setOnClickListener {
                (this@EditUserShareBottomSheetFragment.activity as AddCollaboratorsActivity).setSelectedShareType(Enums.ACLType.VIEW)
                this@EditUserShareBottomSheetFragment.dismiss()
            }

            requireView().findViewById<BottomSheetListItem>(R.id.direct_perm_edit).setOnClickListener {
                (this@EditUserShareBottomSheetFragment.activity as AddCollaboratorsActivity).setSelectedShareType(Enums.ACLType.EDIT)
                this@EditUserShareBottomSheetFragment.dismiss()
            }

            requireView().findViewById<BottomSheetListItem>(R.id.direct_perm_share).setOnClickListener {
                (this@EditUserShareBottomSheetFragment.activity as AddCollaboratorsActivity).setSelectedShareType(Enums.ACLType.SHARE)
                this@EditUserShareBottomSheetFragment.dismiss()
            }
        }
    }

    /**
     * Clears the checkmark on all three direct permission rows so setupView can mark just the new
     * one.
     */
    fun resetRadioButton() {
        requireView().findViewById<BottomSheetListItem>(R.id.direct_perm_view).setImageRight(null)
        requireView().findViewById<BottomSheetListItem>(R.id.direct_perm_edit).setImageRight(null)
        requireView().findViewById<BottomSheetListItem>(R.id.direct_perm_share).setImageRight(null)
    }

    /**
     * The callback may come off the main thread, so the work is posted to the UI thread; with no
     * activity attached it is dropped.
     */
    override fun upsertShareRequestResponse(nodeId: String) {
        activity?.runOnUiThread {
            // Responses for other nodes are ignored.
            if (this.nodeShare?.nodeId == nodeId) {
                // Returns before hiding progress when this sheet has no pending selection.
                RealmManager.setNodeShareDirectAcl(this.nodeShare.uuid, this@EditUserShareBottomSheetFragment.selectedAcl ?: return@runOnUiThread)
                requireView().findViewById<ProgressBar>(R.id.progress_bottomSheet).visibility = View.GONE
                this@EditUserShareBottomSheetFragment.selectedAcl = null
                resetRadioButton()
                // Rebuilding after the reset moves the checkmark to the newly stored permission.
                setupView()
            }
        }
    }

    override fun revokeShareResponse(shareId: String) {
        activity?.runOnUiThread {
            // Matches the removed share by uuid, not by node.
            if (this@EditUserShareBottomSheetFragment.nodeShare?.uuid == shareId) {
                // Requests a fresh share list for the node before closing, so other screens can
                // refresh.
                WSManager.getSharesList(this.nodeShare.nodeId ?: return@runOnUiThread)
                this@EditUserShareBottomSheetFragment.dismiss()
            }
        }
    }
}
