/*
 * Maps a touch event to the details of the list row under it. Before handing that row's details to
 * the selection library, it refreshes the row's stored adapter position.
 */
package com.jalretia.drive.Activities.Items.NodeTools

import android.view.MotionEvent

import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView

import com.jalretia.drive.Activities.Items.ItemListAdapter

class NodeDetailsLookup(private val recycler: RecyclerView) : ItemDetailsLookup<String>() {

	override fun getItemDetails(event: MotionEvent): ItemDetails<String>? {
		val view = recycler.findChildViewUnder(event.x, event.y)
		if (view != null) {
			val viewHolder = recycler.getChildViewHolder(view)
			if (viewHolder is ItemListAdapter.ViewHolder) {
				// The stored position is refreshed on each lookup because a recycled holder may
				// now be bound to a different position.
				viewHolder.nodeDetails.adapterPosition = viewHolder.adapterPosition
				return viewHolder.nodeDetails
			}
		}
		return null
	}
}
