/*
 * Builds the navigation from the email screen to the signing-in screen. It packs the four sign-in
 * values under the same keys that SigningInFragmentArgs reads back.
 */
package com.jalretia.zextrasauth.screens.email

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.jalretia.zextrasauth.R
import com.jalretia.zextrasauth.screens.NavAction

class EmailFragmentDirections private constructor() {
    companion object {
        fun actionEmailFragmentToSigningInFragment(email: String, password: String, server: String, isQR: Boolean): NavDirections =
            NavAction(
                R.id.action_emailFragment_to_signingInFragment,
                bundleOf("email" to email, "password" to password, "server" to server, "isQR" to isQR)
            )
    }
}
