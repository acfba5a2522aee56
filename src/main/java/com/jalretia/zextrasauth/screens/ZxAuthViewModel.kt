/*
 * Reads the saved account once, when the view model is created. Nothing here updates the LiveData
 * later, so it keeps that first value.
 */
package com.jalretia.zextrasauth.screens

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalretia.zextrasauth.data.AuthRepository
import com.jalretia.zextrasauth.data.models.JalretiaAccount
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ZxAuthViewModel @Inject constructor(authRepository: AuthRepository) : ViewModel() {
    val account: LiveData<JalretiaAccount?> = MutableLiveData(authRepository.getAccount())
}
