/*
 * Rebuilds the signing-in screen's four arguments from saved state, under the keys the direction
 * builders write. Each one is required, so a missing entry throws a NullPointerException.
 */
package com.jalretia.zextrasauth.screens.signingin

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class SigningInFragmentArgs(
    val email: String,
    val password: String,
    val server: String,
    val isQR: Boolean
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle) = SigningInFragmentArgs(
            savedStateHandle.get<String>("email")!!,
            savedStateHandle.get<String>("password")!!,
            savedStateHandle.get<String>("server")!!,
            savedStateHandle.get<Boolean>("isQR")!!
        )
    }
}
