/*
 * Declares Serializable callbacks for showing a snackbar and deselecting items.
 */
package com.jalretia.drive.BottomSheets

import java.io.Serializable

interface ItemOptionsBottomSheetFragmentInterface : Serializable {
    fun showInformationSnackbar(text: String)

    fun deselectAllItems()
}
