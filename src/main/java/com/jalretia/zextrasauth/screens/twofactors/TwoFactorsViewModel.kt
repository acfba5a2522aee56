/*
 * Checks a one-time code against the method chosen by its label, and reports the repository's
 * answer as a one-shot event.
 */
package com.jalretia.zextrasauth.screens.twofactors

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalretia.zextrasauth.common.Event
import com.jalretia.zextrasauth.data.AuthRepository
import com.jalretia.zextrasauth.data.models.results.auth.OTPMethod
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class TwoFactorsViewModel @Inject constructor(private val authRepository: AuthRepository) : ViewModel() {
    private val _otpValidEvent = MutableLiveData<Event<Boolean>>()
    val otpValidEvent: LiveData<Event<Boolean>> = _otpValidEvent

    /**
     * Checks the code with the method whose label is chosen.
     */
    fun validate(otpList: List<OTPMethod>, label: String, code: String) {
        // If no method has that label, the call returns without raising any event, so observers
        // hear nothing. When several methods share a label, the first match in the list is used.
        val method = otpList.firstOrNull { it.label == label } ?: return
        viewModelScope.launch {
            _otpValidEvent.value = Event(authRepository.isOTPValid(method.id, code))
        }
    }
}
