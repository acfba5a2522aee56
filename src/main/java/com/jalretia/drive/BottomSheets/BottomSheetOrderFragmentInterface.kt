/*
 * Declares the callback a sort-order sheet fires after the stored order changes.
 */
package com.jalretia.drive.BottomSheets

interface BottomSheetOrderFragmentInterface {
    fun orderChanged()
}
