/*
 * Reports a list row's node id, as selection key, and its adapter position to the RecyclerView
 * selection library.
 */
package com.jalretia.drive.Activities.Items.NodeTools

import android.view.MotionEvent

import androidx.recyclerview.selection.ItemDetailsLookup

class NodeDetails(var nodeId: String? = null, var adapterPosition: Int = -1) : ItemDetailsLookup.ItemDetails<String>() {

	override fun getPosition() = adapterPosition

	override fun getSelectionKey(): String? = nodeId

	override fun inSelectionHotspot(e: MotionEvent): Boolean {
		// No part of the row acts as a selection hotspot.
		return false
	}

	override fun inDragRegion(e: MotionEvent): Boolean {
		return true
	}
}
