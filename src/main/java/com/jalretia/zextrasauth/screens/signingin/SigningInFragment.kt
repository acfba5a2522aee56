/*
 * Runs the signing-in screen: it binds SigningInViewModel to the layout, and turns the view
 * model's one-shot events into back navigation, error dialogs or a launch of the two-factor
 * activity. The view model starts the login on its own, so the fragment only listens. The
 * two-factor activity's result goes back to the view model: otpValidated on OK, goBack otherwise.
 * Every error dialog calls goBack when dismissed, so an error always ends by popping this screen.
 */
package com.jalretia.zextrasauth.screens.signingin

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jalretia.zextrasauth.R
import com.jalretia.zextrasauth.common.EventObserver
import com.jalretia.zextrasauth.databinding.FragmentSigningInBinding
import com.jalretia.zextrasauth.screens.ZxAuthActivity
import com.jalretia.zextrasauth.screens.twofactors.TwoFactorsLoginActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(Fragment::class)
internal class SigningInFragment : Hilt_SigningInFragment() {
    private val viewModel: SigningInViewModel by viewModels()
    /**
     * Launchers must be registered before the fragment is started, so this one is set up as a
     * property initializer rather than inside a lifecycle callback.
     */
    private val startForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                viewModel.otpValidated()
            } else {
                viewModel.goBack()
            }
        }

    private lateinit var binding: FragmentSigningInBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSigningInBinding.inflate(inflater, container, false)
            .apply {
                viewmodel = viewModel
            }
        // The view lifecycle owner lets LiveData in the layout bindings update the views, and
        // stops those updates once the view is destroyed.
        binding.lifecycleOwner = this.viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached here rather than in onCreateView, so they use the view lifecycle
        // that already exists and are detached when that view is destroyed.
        setupNavigation()
    }

    private fun setupNavigation() {
        viewModel.goBackEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                // Removes this screen from the navigation back stack. The dialog dismiss path and
                // a cancelled two-factor flow both end here.
                findNavController().popBackStack()
            }
        )

        // If the fragment has no context, the launch is skipped silently and no two-factor screen
        // opens.
        viewModel.openOTPEvent.observe(
            viewLifecycleOwner,
            EventObserver { methods ->
                context?.let { startForResult.launch(TwoFactorsLoginActivity.getIntent(it, methods, true)) }
            }
        )

        viewModel.showErrorAlertDialogEvent.observe(
            viewLifecycleOwner,
            EventObserver { textId ->
                showAlertDialog(getString(textId))
            }
        )

        viewModel.showStringErrorAlertDialogEvent.observe(
            viewLifecycleOwner,
            EventObserver { message ->
                showAlertDialog(message)
            }
        )

        viewModel.showScreenLockRequiredDialogEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                // Pops this screen first, then asks the host to show the PIN alert. The cast
                // requires the host activity to be a ZxAuthActivity.
                viewModel.goBack()
                (activity as ZxAuthActivity).showPINRequiredAlert()
            }
        )
    }

    /**
     * The OK button has an empty handler, because closing the dialog by any means fires the
     * dismiss listener. That listener is what triggers goBack.
     */
    private fun showAlertDialog(message: String) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.error)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> }
            .setOnDismissListener {
                viewModel.goBack()
            }
            .show()
    }
}
