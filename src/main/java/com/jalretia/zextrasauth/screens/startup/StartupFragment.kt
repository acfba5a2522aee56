/*
 * Binds the startup screen's layout to its view model and turns the view model's one-shot events
 * into navigation. Each event is observed through an EventObserver tied to the view's lifecycle. A
 * server address leads to the email screen, a decoded QR code goes straight to signing in, a scan
 * request launches QRScannerActivity through an activity-result launcher, and a back request pops
 * the back stack. Text from a finished scan flows back through that launcher into the view model's
 * manageQRCode. Whatever the view model raises next arrives here as one of those events.
 */
package com.jalretia.zextrasauth.screens.startup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.jalretia.zextrasauth.common.EventObserver
import com.jalretia.zextrasauth.databinding.FragmentStartupBinding
import com.jalretia.zextrasauth.extensions.hideKeyboard
import com.jalretia.zextrasauth.extensions.setupBackButtonMargins
import com.jalretia.zextrasauth.extensions.setupSnackbar
import com.jalretia.zextrasauth.screens.qrscanner.QRScannerActivity
import dagger.hilt.android.AndroidEntryPoint

/**
 * The server screen: the server address to continue with, or a QR code to sign in with.
 */
@AndroidEntryPoint(Fragment::class)
class StartupFragment : Hilt_StartupFragment() {

    private lateinit var binding: FragmentStartupBinding
    private val viewModel: StartupViewModel by viewModels()

    // The scanner hands the QR code's text back as its result; a cancelled scan has none
    private val scanQRCode = registerForActivityResult(ScanContract()) { result ->
        result.contents?.let { viewModel.manageQRCode(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentStartupBinding.inflate(inflater, container, false)
        with(binding) {
            viewmodel = viewModel
            // Without a lifecycle owner, LiveData used in the layout's bindings would not update
            // the views.
            lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.backButton.setupBackButtonMargins()
        view.setupSnackbar(viewLifecycleOwner, viewModel.errorText, Snackbar.LENGTH_SHORT)
        setupNavigation()
    }

    private fun setupNavigation() {
        viewModel.goToEmailEvent.observe(viewLifecycleOwner, EventObserver { serverUrl ->
            hideKeyboard()
            findNavController().navigate(StartupFragmentDirections.actionStartupFragmentToEmailFragment(serverUrl))
        })

        // The code's server must be set by the time this event arrives, since the !! throws
        // otherwise. This path always passes isQR as true.
        viewModel.signInEvent.observe(viewLifecycleOwner, EventObserver { qrCode ->
            findNavController().navigate(
                StartupFragmentDirections.actionStartupFragmentToSigningInFragment(qrCode.email, qrCode.password, qrCode.server!!, true)
            )
        })

        viewModel.openQRScannerEvent.observe(viewLifecycleOwner, EventObserver {
            scanQRCode.launch(ScanOptions().setCaptureActivity(QRScannerActivity::class.java))
        })

        viewModel.goBackEvent.observe(viewLifecycleOwner, EventObserver {
            findNavController().popBackStack()
        })
    }
}
