/*
 * Builds NavAction directions from the account screen, putting each argument into a Bundle under
 * its parameter name as the key.
 */
package com.jalretia.zextrasauth.screens.account

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.jalretia.zextrasauth.R
import com.jalretia.zextrasauth.screens.NavAction

class AccountFragmentDirections private constructor() {
    companion object {
        fun actionAccountFragmentToSigningInFragment(email: String, password: String, server: String, isQR: Boolean): NavDirections =
            NavAction(
                R.id.action_accountFragment_to_signingInFragment,
                bundleOf("email" to email, "password" to password, "server" to server, "isQR" to isQR)
            )

        /**
         * server may be null and is then stored as a null Bundle entry; backButtonVisible defaults
         * to false.
         */
        fun actionAccountFragmentToStartupFragment(server: String?, backButtonVisible: Boolean = false): NavDirections =
            NavAction(
                R.id.action_accountFragment_to_startupFragment,
                bundleOf("server" to server, "backButtonVisible" to backButtonVisible)
            )
    }
}
