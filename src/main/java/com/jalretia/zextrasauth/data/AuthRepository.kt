/*
 * Declares the authentication operations: login, token refresh, OTP and server checks, user and
 * info fetches, logout, and account lookup. Login-style calls report their outcome through the
 * sealed LoginResult and GetInfoResult hierarchies, so callers branch on the result type instead
 * of catching errors. The suspend functions must be called from a coroutine.
 */
package com.jalretia.zextrasauth.data

import com.jalretia.zextrasauth.data.models.JalretiaAccount
import com.jalretia.zextrasauth.data.models.results.auth.AuthErrorResponse
import com.jalretia.zextrasauth.data.models.results.auth.AuthUser
import com.jalretia.zextrasauth.data.models.results.auth.OTPMethod
import com.jalretia.zextrasauth.data.models.results.zimbra.ZimbraGetInfoResponse

interface AuthRepository{
    fun logout(removeAccounts: Boolean)
    /**
     * server is nullable, so a login call need not name a server.
     */
    suspend fun login(
        email: String,
        password: String,
        server: String?,
        loginWithQRCode: Boolean
    ): LoginResult
    suspend fun updateToken(): LoginResult
    /**
     * The Kotlin Result wrapper carries a failure as an exception rather than as an
     * AuthErrorResponse.
     */
    suspend fun fetchMyUser(): Result<AuthUser>
    suspend fun isOTPValid(id: String, code: String): Boolean
    suspend fun isServerValid(server: String): Boolean
    suspend fun fetchInfo(email: String): GetInfoResult
    /**
     * Returns null when there is no account.
     */
    fun getAccount(): JalretiaAccount?
    fun getAllAppsAccounts(): List<JalretiaAccount>

    /**
     * Because the class is sealed, a when over LoginResult can be exhaustive without an else
     * branch.
     */
    sealed class LoginResult {
        object Success: LoginResult()
        data class TwoFactorsRequired(val otpList: List<OTPMethod>): LoginResult()
        object ScreenLockRequired: LoginResult()
        // The default lets Failure() be built without arguments, giving AuthErrorResponse.Unknown.
        data class Failure(val error: AuthErrorResponse = AuthErrorResponse.Unknown) : LoginResult()
    }

    sealed class GetInfoResult {
        data class Success(val data: ZimbraGetInfoResponse) : GetInfoResult()
        object ScreenLockRequired : GetInfoResult()
        data class Failure(val error: AuthErrorResponse = AuthErrorResponse.Unknown) : GetInfoResult()
    }
}
