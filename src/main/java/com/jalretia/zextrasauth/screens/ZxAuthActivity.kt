/*
 * onCreate inflates the navigation graph in code so that its start destination can depend on the
 * view model's account at that moment. showPINRequiredAlert is a separate entry point that shows a
 * dialog with only an OK button.
 */
package com.jalretia.zextrasauth.screens

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jalretia.zextrasauth.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hosts the sign-in screens: the saved account when there is one, else the server screen.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class ZxAuthActivity : Hilt_ZxAuthActivity() {
    private val viewModel: ZxAuthViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zx_auth)
        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // Assigning the graph navigates to its start destination at once, so the start destination
        // is chosen inside apply, before the assignment.
        navController.graph = navController.navInflater.inflate(R.navigation.zx_auth_navigation).apply {
            // account.value is available here at once because ZxAuthViewModel fills it in its
            // constructor.
            setStartDestination(if (viewModel.account.value != null) R.id.accountFragment else R.id.startupFragment)
        }
    }

    fun showPINRequiredAlert() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.screen_lock_required_title)
            .setMessage(R.string.screen_lock_required_message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
