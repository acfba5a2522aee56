/*
 * Decides which node keys may be selected. It allows multi-select, and it blocks deleted or
 * temporary items on every tab except trash.
 */
package com.jalretia.drive.Activities.Items.NodeTools

import androidx.recyclerview.selection.SelectionTracker

import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Utils.Enums.FragmentType

import io.realm.Realm

class NodeSelectionPredicate(private val fragmentType: FragmentType, val realm: Realm) : SelectionTracker.SelectionPredicate<String>() {
	override fun canSelectMultiple(): Boolean {
		return true
	}

	override fun canSetStateForKey(key: String, nextState: Boolean): Boolean {
		// A key whose item cannot be found in Realm can never change selection state.
		val item = RealmManager.getItem(key, realm) ?: return false
		return if (item.deleted || item.isTemporary) fragmentType == FragmentType.TRASH else true
	}

	override fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean {
		return true
	}
}
