/*
 * Collects an email and password for the server named in the navigation arguments and forwards
 * them to the signing-in screen. The layout calls EmailViewModel through the binding, and that
 * view model validates the input and posts snackbar messages or events. This fragment only
 * observes those events: it hides the keyboard, then either pops back or navigates with the
 * entered credentials and a false QR flag.
 */
package com.jalretia.zextrasauth.screens.email

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import com.jalretia.zextrasauth.common.EventObserver
import com.jalretia.zextrasauth.databinding.FragmentEmailBinding
import com.jalretia.zextrasauth.extensions.hideKeyboard
import com.jalretia.zextrasauth.extensions.setupBackButtonMargins
import com.jalretia.zextrasauth.extensions.setupSnackbar
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(Fragment::class)
class EmailFragment : Hilt_EmailFragment() {

  private lateinit var binding: FragmentEmailBinding
  private val viewModel: EmailViewModel by viewModels()

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    binding = FragmentEmailBinding.inflate(inflater, container, false)
    with(binding) {
      viewmodel = viewModel
      lifecycleOwner = viewLifecycleOwner
    }
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding.backButton.setupBackButtonMargins()
    setupSnackbar()
    setupNavigation()
  }

  private fun setupSnackbar() {
    // view is non-null here because this runs from onViewCreated.
    view?.setupSnackbar(this, viewModel.snackbarText, Snackbar.LENGTH_SHORT)
  }

  private fun setupNavigation() {
    viewModel.goBackEvent.observe(
        viewLifecycleOwner,
        EventObserver {
          hideKeyboard()
          findNavController().popBackStack()
        })

    viewModel.signInEvent.observe(
        viewLifecycleOwner,
        EventObserver {
          hideKeyboard()
          // These non-null asserts hold because EmailViewModel.signIn emits this event only after
          // both fields were checked as non-empty; the values passed on are the raw ones, not the
          // trimmed copies used for the checks.
          val email = viewModel.email.value!!
          val password = viewModel.password.value!!
          val directions =
              EmailFragmentDirections.actionEmailFragmentToSigningInFragment(
                  email, password, viewModel.server, false)
          findNavController().navigate(directions)
        })
  }
}
