/*
 * Validates the email form and reports the outcome through Event-wrapped LiveData: a string
 * resource id for the snackbar on failure, or a sign-in event on success, plus a separate go-back
 * event.
 */
package com.jalretia.zextrasauth.screens.email

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.jalretia.zextrasauth.R
import com.jalretia.zextrasauth.common.Event
import com.jalretia.zextrasauth.extensions.isEmail
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class EmailViewModel @Inject constructor(savedStateHandle: SavedStateHandle) : ViewModel() {
  /**
   * Comes from the serverUrl navigation argument, which EmailFragment passes on to the signing-in
   * screen.
   */
  var server = EmailFragmentArgs.fromSavedStateHandle(savedStateHandle).serverUrl
  var email = MutableLiveData<String>()
  var password = MutableLiveData<String>()

  private val _snackbarText = MutableLiveData<Event<Int>>()
  val snackbarText: LiveData<Event<Int>> = _snackbarText

  fun signIn() {
    val email: String? = email.value?.trim()
    val password: String? = password.value?.trim()
    // Null or blank input trims to null or empty, so "  " fails here. The email error wins when
    // both fields are bad, and the early return leaves signInEvent untouched.
    if (email.isNullOrEmpty() || !email.isEmail()) {
      _snackbarText.value = Event(R.string.email_invalid_error)
      return
    }
    if (password.isNullOrEmpty()) {
      _snackbarText.value = Event(R.string.password_invalid_error)
      return
    }
    _signInEvent.value = Event(Unit)
  }

  private val _goBackEvent = MutableLiveData<Event<Unit>>()
  val goBackEvent: LiveData<Event<Unit>> = _goBackEvent

  fun goBack() {
    _goBackEvent.value = Event(Unit)
  }

  private val _signInEvent = MutableLiveData<Event<Unit>>()
  val signInEvent: LiveData<Event<Unit>> = _signInEvent
}
