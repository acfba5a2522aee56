/*
 * Reads the startup screen's optional arguments from saved state. A missing server stays null, and
 * a missing backButtonVisible falls back to false.
 */
package com.jalretia.zextrasauth.screens.startup

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class StartupFragmentArgs(val server: String? = null, val backButtonVisible: Boolean = false) : NavArgs {
    companion object {
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle) = StartupFragmentArgs(
            savedStateHandle.get<String>("server"),
            savedStateHandle.get<Boolean>("backButtonVisible") ?: false
        )
    }
}
