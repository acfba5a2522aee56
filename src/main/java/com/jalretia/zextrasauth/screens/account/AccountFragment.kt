/*
 * Shows the stored account from the activity-scoped ZxAuthViewModel and handles its two actions.
 * Sign-in navigates to the signing-in screen with the account's email, password, server and QR
 * flag. Manual login logs out through ZxAuth for QR-code accounts, or otherwise returns to the
 * startup screen for that server. The layout is bound to both view models. onViewCreated must run
 * setupNavigation before it sets firstSetupDone, so that an automatic QR sign-in fires only on the
 * first view creation.
 */
package com.jalretia.zextrasauth.screens.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.jalretia.zextrasauth.ZxAuth
import com.jalretia.zextrasauth.common.EventObserver
import com.jalretia.zextrasauth.data.models.JalretiaAccount
import com.jalretia.zextrasauth.databinding.FragmentAccountBinding
import com.jalretia.zextrasauth.screens.ZxAuthViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class AccountFragment : Hilt_AccountFragment() {
  @Inject lateinit var zxAuth: ZxAuth

  private lateinit var binding: FragmentAccountBinding
  private val viewModel: AccountViewModel by viewModels()
  private val activityViewModel by activityViewModels<ZxAuthViewModel>()

  /**
   * Throws if the activity view model holds no account, so it may only be read once an account has
   * been set.
   */
  val account: JalretiaAccount
    get() = activityViewModel.account.value!!

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    binding = FragmentAccountBinding.inflate(inflater, container, false)
    with(binding) {
      viewmodel = viewModel
      activityviewmodel = activityViewModel
      lifecycleOwner = viewLifecycleOwner
    }
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupNavigation()
    // The fragment-scoped view model outlives this view, so coming back to this screen later skips
    // the automatic sign-in.
    viewModel.firstSetupDone = true
  }

  private fun setupNavigation() {
    if (!viewModel.firstSetupDone && account.loginWithQRCode) viewModel.signIn()

    viewModel.signInEvent.observe(
        viewLifecycleOwner,
        EventObserver {
          val directions =
              AccountFragmentDirections.actionAccountFragmentToSigningInFragment(
                  account.email, account.password, account.server, account.loginWithQRCode)
          findNavController().navigate(directions)
        })

    viewModel.manualLoginEvent.observe(
        viewLifecycleOwner,
        EventObserver {
          if (account.loginWithQRCode) {
            zxAuth.performLogout(requireContext())
          } else {
            val directions =
                AccountFragmentDirections.actionAccountFragmentToStartupFragment(account.server, true)
            findNavController().navigate(directions)
          }
        })
  }
}
