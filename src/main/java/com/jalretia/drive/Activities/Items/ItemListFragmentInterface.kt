/*
 * Optional host callbacks for navigation enabling, action mode changes, cancellation and
 * snackbars, each defaulting to nothing.
 */
package com.jalretia.drive.Activities.Items

interface ItemListFragmentInterface {

    fun enabledNavigationButton(isEnabled: Boolean) {

    }

    fun actionModeStarted() {

    }

    fun actionModeEnded() {

    }

    fun actionCancelled() {

    }

    fun showSnackbar(text: String) {

    }

}
