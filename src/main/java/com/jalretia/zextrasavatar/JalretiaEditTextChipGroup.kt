/*
 * Keeps the chips map and the chip views in step. insertChip adds a map entry and a closable Chip
 * just before the trailing EditText, and a chip's close click removes both. Both paths then pass
 * the whole map to the chips listener. Every edit in the field goes to the text listener.
 */
package com.jalretia.zextrasavatar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.EditText

import androidx.core.widget.doAfterTextChanged

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/**
 * A ChipGroup ending in a field for typing: each chosen entry becomes a removable chip, keyed by
 * its id (the chips map is id -> label, in insertion order).
 */
class JalretiaEditTextChipGroup(context: Context, attrs: AttributeSet?) : ChipGroup(context, attrs) {
    companion object {
        const val TAG = "JalretiaEditTextChipGroup"
    }

    private val chips = LinkedHashMap<String, String>()
    private val editText = EditText(context)
    private var onTextChanged: ((String) -> Unit)? = null
    private var onChipsChanged: ((Map<String, String>) -> Unit)? = null

    val selectedItemsIDs: List<String>
        get() = chips.keys.toList()

    init {
        editText.isSingleLine = true
        // 120dp in pixels, truncated: at density 2.75 that is 330px.
        editText.minWidth = (120 * resources.displayMetrics.density).toInt()
        editText.doAfterTextChanged { onTextChanged?.invoke(it.toString()) }
        addView(editText)
    }

    fun setOnTextChangedListener(listener: (String) -> Unit) {
        onTextChanged = listener
    }

    fun setOnChipsChangedListener(listener: (Map<String, String>) -> Unit) {
        onChipsChanged = listener
    }

    fun insertChip(label: String, id: String, checkable: Boolean, icon: Drawable?) {
        val chip = Chip(context)
        // A blank label shows the id on the chip, while the map still stores the blank label.
        chip.text = label.ifBlank { id }
        chip.isCheckable = checkable
        chip.chipIcon = icon
        chip.isCloseIconVisible = true
        chip.setOnCloseIconClickListener {
            removeView(chip)
            chips.remove(id)
            // The listener receives the live map itself, so it changes with later inserts and
            // removals.
            onChipsChanged?.invoke(chips)
        }
        // Inserting an id already present replaces its label but adds a second chip. Closing
        // either chip removes the shared entry.
        chips[id] = label
        // Chips go before the text field, which stays last.
        addView(chip, indexOfChild(editText))
        // Clearing a field that held text fires doAfterTextChanged, so the text listener receives
        // an empty string.
        editText.text.clear()
        onChipsChanged?.invoke(chips)
    }
}
