/*
 * Drives the session: it checks and renews the token, logs out, and opens the login screen. It
 * reports each change to the app through ZxAuthConfig's callbacks.
 */
package com.jalretia.zextrasauth

import android.content.Context
import android.content.Intent
import com.jalretia.zextrasauth.data.AuthRepository
import com.jalretia.zextrasauth.data.Result
import com.jalretia.zextrasauth.data.local.PreferencesDao
import com.jalretia.zextrasauth.data.models.results.auth.AuthErrorResponse
import com.jalretia.zextrasauth.screens.ZxAuthActivity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ZxAuth @Inject constructor(
    val preferencesDao: PreferencesDao,
    private val authRepository: AuthRepository,
    private val eventBus: EventBus
) {
    fun appLoginError(error: String) {
        eventBus.produceEvent(EventBus.AppEvent.ErrorEvent(error))
    }

    fun appIsLoggedIn(): Boolean = preferencesDao.loginSuccess

    /**
     * immediateDismiss clears the app's screens at once; otherwise the login goes on top of them.
     */
    fun showLogin(immediateDismiss: Boolean) {
        startLogin(ZxAuthConfig.application, immediateDismiss)
    }

    /**
     * Only an AuthRequired failure triggers a renewal; any other result is ignored.
     */
    suspend fun manageSessionValidity() {
        val result = authRepository.fetchInfo(preferencesDao.email)
        if (result is AuthRepository.GetInfoResult.Failure && result.error == AuthErrorResponse.AuthRequired) {
            manageSessionUpdate()
        }
    }

    /**
     * A renewal runs the app's initialization callback. A failure marks the user logged out, runs
     * the missing callback and opens the login screen over a cleared task.
     */
    suspend fun manageSessionUpdate(): Result<Unit> {
        val result = authRepository.updateToken()
        if (result is AuthRepository.LoginResult.Success) {
            ZxAuthConfig.onAuthenticationInitialization()
            return Result.Success(Unit)
        }
        preferencesDao.loginSuccess = false
        ZxAuthConfig.onAuthenticationMissing()
        showLogin(immediateDismiss = true)
        // The error is null when the result is not a LoginResult.Failure.
        return Result.Failure((result as? AuthRepository.LoginResult.Failure)?.error)
    }

    /**
     * The app is told first, then the accounts are removed and app data cleared before the login
     * screen opens.
     */
    fun performLogout(context: Context) {
        ZxAuthConfig.onAuthenticationMissing()
        authRepository.logout(removeAccounts = true)
        ZxAuthConfig.clearAppDataCode()
        startLogin(context, immediateDismiss = true)
    }

    private fun startLogin(context: Context, immediateDismiss: Boolean) {
        // NEW_TASK is always added because the context may be the application. With CLEAR_TASK,
        // the task's existing activities are removed.
        val flags = if (immediateDismiss) Intent.FLAG_ACTIVITY_CLEAR_TASK else Intent.FLAG_ACTIVITY_SINGLE_TOP
        context.startActivity(Intent(context, ZxAuthActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or flags))
    }
}
