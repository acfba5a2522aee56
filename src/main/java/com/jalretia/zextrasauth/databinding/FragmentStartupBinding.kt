/*
 * View binding for the server-entry screen. Once viewmodel and lifecycleOwner are set, bind fills
 * in the app name, binds the server field in both directions and wires the three buttons to the
 * view model.
 */
package com.jalretia.zextrasauth.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import com.jalretia.zextrasauth.R
import com.jalretia.zextrasauth.screens.startup.StartupViewModel

class FragmentStartupBinding private constructor(rootView: View) : AuthBinding(rootView) {
    /**
     * Each lookup is checked as non-null, so inflating a layout that lacks any of these ids throws
     * at construction.
     */
    val backButton: View = rootView.findViewById(R.id.back_button)
    val appNameText: TextView = rootView.findViewById(R.id.app_name_text)
    val serverEditText: EditText = rootView.findViewById(R.id.server_edit_text)
    val continueButton: Button = rootView.findViewById(R.id.continue_button)
    val qrCodeButton: Button = rootView.findViewById(R.id.qr_code_button)
    val progressBar: ProgressBar = rootView.findViewById(R.id.progress_bar)

    var viewmodel: StartupViewModel? by bound()

    override fun bind() {
        val viewModel = viewmodel ?: return
        val owner = lifecycleOwner ?: return
        appNameText.text = viewModel.appName
        // Read once when bind runs, from a plain Boolean, so later changes to it are not shown.
        backButton.isVisible = viewModel.backButtonVisible
        serverEditText.bindText(owner, viewModel.serverText)
        // The progress bar follows progressVisible for as long as the owner's lifecycle is active.
        viewModel.progressVisible.observe(owner) { progressBar.isVisible = it }
        backButton.setOnClickListener { viewModel.goBack() }
        continueButton.setOnClickListener { viewModel.continueWithServer() }
        qrCodeButton.setOnClickListener { viewModel.openQRScanner() }
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentStartupBinding(inflater.inflate(R.layout.fragment_startup, parent, attachToParent))
    }
}
