/*
 * Reads the email screen's one required argument, the server address, from saved state; a missing
 * "serverUrl" entry throws.
 */
package com.jalretia.zextrasauth.screens.email

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class EmailFragmentArgs(val serverUrl: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle) =
            EmailFragmentArgs(savedStateHandle.get<String>("serverUrl")!!)
    }
}
