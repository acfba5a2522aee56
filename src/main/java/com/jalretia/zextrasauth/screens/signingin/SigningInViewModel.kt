/*
 * Runs a sign-in with the email, password, server and QR flag passed as navigation arguments, and
 * reports the outcome to SigningInFragment as LiveData events. The login starts in init, so each
 * new view model makes one attempt. After a two-factor step, the fragment calls otpValidated,
 * which fetches account info by email and maps its result the same way. For the whole life of the
 * view model, it also collects error events from the shared EventBus and shows their messages as
 * text alerts.
 */
package com.jalretia.zextrasauth.screens.signingin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalretia.zextrasauth.EventBus
import com.jalretia.zextrasauth.ZxAuthConfig
import com.jalretia.zextrasauth.common.Event
import com.jalretia.zextrasauth.data.AuthRepository
import com.jalretia.zextrasauth.data.models.results.auth.OTPMethod
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter

@HiltViewModel
internal class SigningInViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val eventBus: EventBus,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    /**
     * The arguments are read from the SavedStateHandle, so they are still available when the view
     * model is restored from saved state.
     */
    var email = SigningInFragmentArgs.fromSavedStateHandle(savedStateHandle).email
    var password = SigningInFragmentArgs.fromSavedStateHandle(savedStateHandle).password
    var server = SigningInFragmentArgs.fromSavedStateHandle(savedStateHandle).server
    var isQR = SigningInFragmentArgs.fromSavedStateHandle(savedStateHandle).isQR

    /**
     * The coroutine branches publish with postValue. If several values are posted before the main
     * thread applies them, only the last one is delivered.
     */
    private val _openOTPEvent = MutableLiveData<Event<List<OTPMethod>>>()
    val openOTPEvent: LiveData<Event<List<OTPMethod>>> = _openOTPEvent
    private val _showErrorAlertDialogEvent = MutableLiveData<Event<Int>>()
    val showErrorAlertDialogEvent: LiveData<Event<Int>> = _showErrorAlertDialogEvent
    private val _showStringErrorAlertDialogEvent = MutableLiveData<Event<String>>()
    val showStringErrorAlertDialogEvent: LiveData<Event<String>> = _showStringErrorAlertDialogEvent
    private val _showScreenLockRequiredDialogEvent = MutableLiveData<Event<Unit>>()
    val showScreenLockRequiredDialogEvent: LiveData<Event<Unit>> = _showScreenLockRequiredDialogEvent
    private val _goBackEvent = MutableLiveData<Event<Unit>>()
    val goBackEvent: LiveData<Event<Unit>> = _goBackEvent

    init {
        // Login starts as soon as the view model is created. A configuration change reuses the
        // view model, so the login is not repeated.
        signIn()
        // Error events coming from the app-wide event bus are shown as text alerts
        viewModelScope.launch {
            eventBus.events
                .filter { it is EventBus.AppEvent.ErrorEvent }
                .collectLatest { event ->
                    _showStringErrorAlertDialogEvent.postValue(
                        Event((event as EventBus.AppEvent.ErrorEvent).message)
                    )
                }
        }
    }

    fun goBack() {
        // setValue must run on the main thread. The fragment calls this method from result
        // callbacks, observers and dialog listeners.
        _goBackEvent.value = Event(Unit)
    }

    private fun signIn() {
        viewModelScope.launch {
            authRepository
                .login(email, password, server, isQR)
                .run {
                    when {
                        this is AuthRepository.LoginResult.Success -> ZxAuthConfig.performOnLoginSuccess()
                        this is AuthRepository.LoginResult.TwoFactorsRequired -> _openOTPEvent.postValue(
                            Event(otpList)
                        )
                        this is AuthRepository.LoginResult.ScreenLockRequired -> _showScreenLockRequiredDialogEvent.postValue(
                            Event(Unit)
                        )
                        // Here error.message is an Int string resource id. The fragment resolves
                        // it with getString before showing the alert.
                        this is AuthRepository.LoginResult.Failure -> _showErrorAlertDialogEvent.postValue(
                            Event(error.message)
                        )
                    }
                }
        }
    }

    /**
     * Called only when the two-factor activity returns RESULT_OK. The second step has no
     * two-factor branch, only success, screen lock and failure.
     */
    fun otpValidated() {
        viewModelScope.launch {
            authRepository
                .fetchInfo(email)
                .run {
                    when {
                        this is AuthRepository.GetInfoResult.Success -> ZxAuthConfig.performOnLoginSuccess()
                        this is AuthRepository.GetInfoResult.ScreenLockRequired -> _showScreenLockRequiredDialogEvent.postValue(
                            Event(Unit)
                        )
                        this is AuthRepository.GetInfoResult.Failure -> _showErrorAlertDialogEvent.postValue(
                            Event(error.message)
                        )
                    }
                }
        }
    }
}
