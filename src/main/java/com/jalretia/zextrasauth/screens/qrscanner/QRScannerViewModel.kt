/*
 * Reads every stored app account from the repository once, when the view model is built, so the
 * scanner screen can check whether any exist.
 */
package com.jalretia.zextrasauth.screens.qrscanner

import androidx.lifecycle.ViewModel
import com.jalretia.zextrasauth.data.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class QRScannerViewModel @Inject constructor(authRepository: AuthRepository) : ViewModel() {
    val accounts = authRepository.getAllAppsAccounts()
}
