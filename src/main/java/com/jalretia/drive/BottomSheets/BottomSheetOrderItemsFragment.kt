/*
 * Shows a bottom sheet of four sort orders, last modified and name, each ascending or descending,
 * and persists the chosen one through PreferencesManager. Tapping a row passes that order's
 * identifier to changeOrder. changeOrder writes the preference, notifies the primary listener and
 * then every listener registered via addListener, and dismisses the sheet. The primary listener is
 * resolved lazily, so a sheet recreated by the system looks up its parent fragment only when an
 * order first changes. Rows are wired in onViewCreated, after onCreateView has inflated the
 * layout.
 */
package com.jalretia.drive.BottomSheets

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalretia.drive.Components.BottomSheetListItem
import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Enums

class BottomSheetOrderItemsFragment(listener: BottomSheetOrderFragmentInterface?) :
    BottomSheetDialogFragment() {

    // The system recreates the sheet without a listener; the fragment that showed it is the one.
    constructor() : this(null)

    /**
     * When no listener was passed, the parent fragment must implement
     * BottomSheetOrderFragmentInterface, or the cast throws when changeOrder first reads this
     * property.
     */
    val listener: BottomSheetOrderFragmentInterface by lazy { listener ?: parentFragment as BottomSheetOrderFragmentInterface }

    private val LISTENERS = ArrayList<BottomSheetOrderFragmentInterface>()
    private var fragmentView: View? = null
    private var currentActivity: Activity? = null
    private var currentContext: Context? = null


    /**
     * Ignores a listener that is already registered, so each one is notified at most once per
     * change.
     */
    fun addListener(listener: BottomSheetOrderFragmentInterface) {
        if (!LISTENERS.contains(listener))
            LISTENERS.add(listener)

    }

    /**
     * Does nothing if the listener was never added.
     */
    fun removeListener(listener: BottomSheetOrderFragmentInterface) {
        if (LISTENERS.contains(listener))
            LISTENERS.remove(listener)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentActivity = activity
        currentContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.bottom_sheet_items_order, container, false)

        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // view is non-null here because initView runs only from onViewCreated.
        view!!.findViewById<BottomSheetListItem>(R.id.last_modified_up_order)
            .setOnClickListener {
                changeOrder(Enums.OrderTypes.LAST_MODIFIED_ASC.identifier)
            }

        view!!.findViewById<BottomSheetListItem>(R.id.last_modified_down_order)
            .setOnClickListener {
                changeOrder(Enums.OrderTypes.LAST_MODIFIED_DESC.identifier)
            }

        view!!.findViewById<BottomSheetListItem>(R.id.name_up_order)
            .setOnClickListener {
                changeOrder(Enums.OrderTypes.NAME_ASC.identifier)
            }

        view!!.findViewById<BottomSheetListItem>(R.id.name_down_order)
            .setOnClickListener {
                changeOrder(Enums.OrderTypes.NAME_DESC.identifier)
            }
    }

    // Stores the new order and closes the sheet only when the selection actually changed
    private fun changeOrder(selection: String) {
        // Tapping the order that is already stored leaves the sheet open and notifies no one.
        if (PreferencesManager.getOrderListSelection() != selection) {
            PreferencesManager.setOrderListSelection(selection)
            // The primary listener hears first, then the added ones in registration order.
            listener.orderChanged()
            LISTENERS.forEach { it.orderChanged() }
            dismiss()
        }
    }

}
