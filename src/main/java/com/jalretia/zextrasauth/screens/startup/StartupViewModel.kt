/*
 * Backs the startup screen, where the user types a server host or scans a QR code to begin signing
 * in. The screen writes into serverText and observes the LiveData streams, each result wrapped in
 * Event. continueWithServer first cleans and checks the host locally, then asks AuthRepository in
 * viewModelScope, with the progress flag set around that call. manageQRCode parses scanned JSON
 * into a QRCode and emits either a sign-in or an error. The remaining button handlers only post
 * their events.
 */
package com.jalretia.zextrasauth.screens.startup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.jalretia.zextrasauth.R
import com.jalretia.zextrasauth.ZxAuthConfig
import com.jalretia.zextrasauth.common.Enums
import com.jalretia.zextrasauth.common.Event
import com.jalretia.zextrasauth.data.AuthRepository
import com.jalretia.zextrasauth.data.models.QRCode
import com.jalretia.zextrasauth.di.AuthGson
import com.jalretia.zextrasauth.extensions.isValidUrl
import com.jalretia.zextrasauth.extensions.sanitizeServerHost
import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch

@HiltViewModel
class StartupViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    @AuthGson private val gson: Gson,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    val appName = ZxAuthConfig.appName
    /**
     * Kept mutable so the screen can write the typed host back, and it starts from the server
     * navigation argument.
     */
    var serverText = MutableLiveData(StartupFragmentArgs.fromSavedStateHandle(savedStateHandle).server)
    val backButtonVisible = StartupFragmentArgs.fromSavedStateHandle(savedStateHandle).backButtonVisible
    /**
     * The join-meeting button is shown only when the calling app is TEAM.
     */
    val joinMeetingButtonVisible = ZxAuthConfig.callingApp == Enums.JalretiaApps.TEAM

    private val _errorText = MutableLiveData<Event<Int>>()
    val errorText: LiveData<Event<Int>> = _errorText

    private val _goToEmailEvent = MutableLiveData<Event<String>>()
    val goToEmailEvent: LiveData<Event<String>> = _goToEmailEvent

    private val _openQRScannerEvent = MutableLiveData<Event<Unit>>()
    val openQRScannerEvent: LiveData<Event<Unit>> = _openQRScannerEvent

    private val _openJoinMeetingEvent = MutableLiveData<Event<Unit>>()
    val openJoinMeetingEvent: LiveData<Event<Unit>> = _openJoinMeetingEvent

    private val _signInEvent = MutableLiveData<Event<QRCode>>()
    val signInEvent: LiveData<Event<QRCode>> = _signInEvent

    private val _progressVisible = MutableLiveData<Boolean>()
    val progressVisible: LiveData<Boolean> = _progressVisible

    private val _goBackEvent = MutableLiveData<Event<Unit>>()
    val goBackEvent: LiveData<Event<Unit>> = _goBackEvent

    fun continueWithServer() {
        val serverUrl = serverText.value?.sanitizeServerHost()

        // Null text, text that sanitizes to empty, or an invalid URL fails here before any network
        // call. It gets the same message as a server rejection.
        if (serverUrl.isNullOrEmpty() || serverUrl.isValidUrl().not()) {
            _errorText.value = Event(R.string.invalidServerURLMsg)
            return
        }

        // Progress is raised on the main thread before the launch and cleared after either branch
        // of the check.
        _progressVisible.value = true
        viewModelScope.launch {
            when (authRepository.isServerValid(serverUrl)) {
                true -> {
                    // Passes the sanitized host on, not the raw text, so later screens get the
                    // form that was validated.
                    _goToEmailEvent.value = Event(serverUrl)
                }
                false -> {
                    _errorText.value = Event(R.string.invalidServerURLMsg)
                }
            }
            _progressVisible.value = false
        }
    }

    fun manageQRCode(data: String) {
        try {
            // Gson returns null for empty input, which the safe call below treats as invalid, and
            // malformed JSON throws into the catch.
            val qrCode = data.let { gson.fromJson<QRCode>(it, QRCode::class.java) }
            if (qrCode?.isValid() == true) {
                // Sign-in is emitted only when isValid() returns exactly true.
                _signInEvent.value = Event(qrCode)
            } else {
                _errorText.value = Event(R.string.invalid_qr_code_message)
            }
        } catch (e: Exception) {
            _errorText.value = Event(R.string.invalid_qr_code_message)
        }
    }

    fun openQRScanner() {
        _openQRScannerEvent.value = Event(Unit)
    }

    fun openJoinMeeting(){
        _openJoinMeetingEvent.value = Event(Unit)
    }

    fun goBack() {
        _goBackEvent.value = Event(Unit)
    }
}
