/*
 * Shows user search results in a RecyclerView list, one avatar row per SearchUser taken by
 * position from searchUsers. Each bound row passes a tap to onUserClicked. Rows whose email
 * appears in selectedUsersEmails are labelled as already selected and made non-clickable.
 */
package com.jalretia.drive.Activities.Share

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.jalretia.drive.Models.Objects.SearchUser
import com.jalretia.drive.R
import com.jalretia.zextrasavatar.JalretiaAvatarView

class UsersSearchAdapter (
    val context: Context,
    var searchUsers: ArrayList<SearchUser>,
    var selectedUsersEmails: List<String>,
    val onUserClicked: (SearchUser) -> Unit) :
    RecyclerView.Adapter<UsersSearchAdapter.ViewHolder>() {

    val TAG = "UsersSearchAdapter"

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_simple_avatar, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val searchUser = searchUsers[position]
        // Setting a click listener also makes the view clickable again, so a recycled row that was
        // disabled for a selected user becomes tappable before the check below decides its state.
        holder.container.setOnClickListener {
            onUserClicked(searchUser)
        }
        // A blank full name, for example "  ", falls back to the email as the title.
        holder.title.text =
            if (searchUser.fullName.isBlank()) searchUser.email
            else searchUser.fullName
        holder.subtitle.visibility = View.VISIBLE
        holder.avatarInitialsImageView.setup(searchUser.email, searchUser.fullName)
        holder.detailsShareContainer.visibility = View.GONE

        // Emails are compared with exact, case-sensitive equality. This check runs after the
        // listener is set, so the isClickable = false below is not undone by it.
        when (selectedUsersEmails.any { it == searchUser.email }) {
            true -> {
                holder.subtitle.text = context.getString(R.string.already_selected)
                holder.container.isClickable = false
                holder.subtitle.setTypeface(null, Typeface.ITALIC)
            }
            else -> {
                holder.subtitle.text = searchUser.email
                holder.subtitle.setTypeface(null, Typeface.NORMAL)
            }
        }


    }

    override fun getItemCount(): Int = searchUsers.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var container: CoordinatorLayout = itemView.findViewById(R.id.container)
        val title: TextView = itemView.findViewById(R.id.rec_title)
        val subtitle: TextView = itemView.findViewById(R.id.rec_subtitle)
        var avatarInitialsImageView: JalretiaAvatarView = itemView.findViewById(R.id.avatar_list_item)
        var detailsShareContainer: LinearLayout = itemView.findViewById(R.id.details_share_type_icon_container)
    }

}
