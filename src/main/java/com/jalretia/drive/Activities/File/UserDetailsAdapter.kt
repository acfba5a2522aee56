/*
 * Shows who a node is shared with and at what access level, one row per NodeShare in the Realm
 * results. Each row's user is looked up through RealmManager on the given realm, and the row's
 * name, email, avatar and two access icons are filled from that user and share. Taps are passed to
 * the listener by row position. The same results are handed to RealmRecyclerViewAdapter with
 * autoUpdate.
 */
package com.jalretia.drive.Activities.File

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Models.Realm.NodeShare
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Enums
import com.jalretia.zextrasavatar.JalretiaAvatarView
import io.realm.Realm
import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults

// Adapter to show the share list
class UserDetailsAdapter(
    val context: Context,
    var nodeShareList: RealmResults<NodeShare>,
    val listener: UserShareListAdapterInterface,
    var realm: Realm,
    autoUpdate: Boolean
) : RealmRecyclerViewAdapter<NodeShare, UserDetailsAdapter.ViewHolder>(nodeShareList, autoUpdate) {
    val TAG = "UserDetailsListAdapter"
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_simple_avatar, parent, false)
        return ViewHolder(view)
    }

    // Bind all the components
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // If the list is empty, no views are filled, but the click listener below is still
        // attached.
        if (nodeShareList.size > 0) {
            // A null userId is looked up as an empty string. The result is dereferenced with !!
            // below, so the binding throws if getUser returns null.
            val user = RealmManager
                .getUser(nodeShareList[position]?.userId ?: "", realm)
            val aclLevel = nodeShareList[position]?.aclDirectType
            val aclParentLevel = nodeShareList[position]?.aclParentType
            val title = holder.title
            // The signed-in user's uuid shows the "you" string. Other users show their name, or
            // their uuid when the name is null.
            title.text =
                if (user!!.uuid == PreferencesManager.getUserUUID()) context.getString(R.string.you) else user.name
                    ?: (user.uuid)
            // A null or empty email hides the subtitle row instead of showing blank text.
            if (user.email.isNullOrEmpty()) holder.subtitle.visibility = View.GONE else {
                holder.subtitle.visibility = View.VISIBLE
                holder.subtitle.text = user.email
            }
            // Both icons are made visible again first because holders are recycled, and a row
            // hidden for NONE would otherwise stay hidden. Any value outside the four cases leaves
            // the icon's previous image.
            holder.directAclIcon.visibility = View.VISIBLE
            holder.parentAclIcon.visibility = View.VISIBLE
            // Direct access level: NONE hides the icon, VIEW shows an eye, EDIT a pencil, SHARE a
            // share icon.
            when (aclLevel) {
                Enums.ACLType.NONE -> holder.directAclIcon.visibility = View.GONE
                Enums.ACLType.VIEW -> holder.directAclIcon.setImageResource(R.drawable.ic_eva_eye_outline)
                Enums.ACLType.EDIT -> holder.directAclIcon.setImageResource(R.drawable.ic_eva_edit_2_outline)
                Enums.ACLType.SHARE -> holder.directAclIcon.setImageResource(R.drawable.ic_eva_share_outline)
                else -> {}
            }
            // The same mapping is used for the access level inherited from a parent node.
            when (aclParentLevel) {
                Enums.ACLType.NONE -> holder.parentAclIcon.visibility = View.GONE
                Enums.ACLType.VIEW -> holder.parentAclIcon.setImageResource(R.drawable.ic_eva_eye_outline)
                Enums.ACLType.EDIT -> holder.parentAclIcon.setImageResource(R.drawable.ic_eva_edit_2_outline)
                Enums.ACLType.SHARE -> holder.parentAclIcon.setImageResource(R.drawable.ic_eva_share_outline)
                else -> {}
            }
            // The avatar label falls back from name to email to uuid. An empty picture URL is
            // passed as null, and the stored auth token goes along with the image URL.
            holder.avatarInitialsImageView.setup(
                user.uuid,
                user.name ?: user.email ?: user.uuid,
                imageUrl = if (user.profilePicURL.isNullOrEmpty()) null else user.profilePicURL,
                authToken = PreferencesManager.getAuthToken()
            )
        }
        // The position is read when the tap happens, not at bind time, so it reflects later moves.
        holder.container.setOnClickListener(View.OnClickListener { listener.openChangePermissionActivity(holder.adapterPosition) })
    }

    // Item count
    override fun getItemCount(): Int {
        return nodeShareList.size
    }

    /**
     * Interface for listener
     */
    interface UserShareListAdapterInterface {
        /**
         * Receives the tapped row's adapter position, which indexes nodeShareList.
         */
        fun openChangePermissionActivity(position: Int)
    }

    // View Holder class
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.rec_title)
        val subtitle: TextView = itemView.findViewById(R.id.rec_subtitle)
        var avatarInitialsImageView: JalretiaAvatarView = itemView.findViewById(R.id.avatar_list_item)
        var directAclIcon: ImageView = itemView.findViewById(R.id.details_direct_share_type_icon_img)
        var parentAclIcon: ImageView = itemView.findViewById(R.id.details_parent_share_type_icon_img)
        var container: CoordinatorLayout = itemView.findViewById(R.id.container)
    }

}
