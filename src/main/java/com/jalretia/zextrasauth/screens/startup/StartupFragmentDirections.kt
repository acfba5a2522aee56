/*
 * Builds the two navigations out of the startup screen: to the email screen with a server address,
 * and to the signing-in screen with the full sign-in values.
 */
package com.jalretia.zextrasauth.screens.startup

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.jalretia.zextrasauth.R
import com.jalretia.zextrasauth.screens.NavAction

class StartupFragmentDirections private constructor() {
    companion object {
        /**
         * The "serverUrl" key matches the one EmailFragmentArgs reads back.
         */
        fun actionStartupFragmentToEmailFragment(serverUrl: String): NavDirections =
            NavAction(R.id.action_startupFragment_to_emailFragment, bundleOf("serverUrl" to serverUrl))

        fun actionStartupFragmentToSigningInFragment(email: String, password: String, server: String, isQR: Boolean): NavDirections =
            NavAction(
                R.id.action_startupFragment_to_signingInFragment,
                bundleOf("email" to email, "password" to password, "server" to server, "isQR" to isQR)
            )
    }
}
