/*
 * Holds the account screen's sign-in and manual-login requests as Event-wrapped LiveData, plus the
 * app name for binding; the fragment observes both requests and does the navigation.
 */
package com.jalretia.zextrasauth.screens.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalretia.zextrasauth.ZxAuthConfig
import com.jalretia.zextrasauth.common.Event
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class AccountViewModel @Inject constructor() : ViewModel() {
  /**
   * Set by the fragment after its first setupNavigation; it gates the QR auto sign-in.
   */
  var firstSetupDone = false

  val appName: String = ZxAuthConfig.appName

  private val _signInEvent = MutableLiveData<Event<Unit>>()
  val signInEvent: LiveData<Event<Unit>> = _signInEvent

  fun signIn() {
    _signInEvent.value = Event(Unit)
  }

  private val _manualLoginEvent = MutableLiveData<Event<Unit>>()
  val manualLoginEvent: LiveData<Event<Unit>> = _manualLoginEvent

  fun manualLogin() {
    _manualLoginEvent.value = Event(Unit)
  }
}
