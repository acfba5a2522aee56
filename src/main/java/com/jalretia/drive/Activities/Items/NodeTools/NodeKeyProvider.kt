/*
 * Translates between adapter positions and node-id selection keys over the Realm results that back
 * the list.
 */
package com.jalretia.drive.Activities.Items.NodeTools

import androidx.recyclerview.selection.ItemKeyProvider

import com.jalretia.drive.Models.Realm.Item

import io.realm.RealmResults

class NodeKeyProvider(val items: RealmResults<Item>) : ItemKeyProvider<String>(
	ItemKeyProvider.SCOPE_MAPPED) {

	override fun getKey(position: Int) = items[position]?.nodeId

	/**
	 * Scans the items in order and returns -1 when no item has the key.
	 */
	override fun getPosition(key: String): Int {
		for ((k, item) in items.withIndex()) {
			if (item.nodeId == key) {
				return k
			}
		}
		return -1
	}
}
