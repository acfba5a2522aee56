/*
 * Makes the auth service calls under the stored server's /zx/auth path and wraps each one in
 * remoteCall's Result. An error status becomes an AuthErrorResponse through authError. A 2xx
 * answer with an empty body throws at the !! inside remoteCall's try, so it comes back as
 * Failure(Unknown).
 */
package com.jalretia.zextrasauth.data.remote.auth

import com.jalretia.zextrasauth.data.Result
import com.jalretia.zextrasauth.data.local.PreferencesDao
import com.jalretia.zextrasauth.data.models.results.auth.AuthErrorResponse
import com.jalretia.zextrasauth.data.models.results.auth.AuthLoginResponse
import com.jalretia.zextrasauth.data.models.results.auth.AuthSupportedResponse
import com.jalretia.zextrasauth.data.models.results.auth.AuthUser
import com.jalretia.zextrasauth.data.remote.cookie
import com.jalretia.zextrasauth.data.remote.remoteCall
import javax.inject.Inject
import retrofit2.Response

class AuthRemoteDataSource @Inject constructor(
    private val authService: AuthService,
    private val preferencesDao: PreferencesDao
) {
    private val authUrl: String
        get() = "${preferencesDao.server}/zx/auth"

    suspend fun fetchSupported(): Result<AuthSupportedResponse> =
        remoteCall({ authService.supported("$authUrl/supported") }, ::authError) { it.body()!! }

    suspend fun login(email: String?, password: String): Result<AuthLoginResponse> =
        remoteCall(
            { authService.login("$authUrl/v2/login/password", mapOf("user" to email, "password" to password)) },
            ::authError
        ) { response ->
            response.body()!!.apply {
                // Each token is the whole "NAME=value" pair rather than just the value. It is null
                // when no Set-Cookie header sets that cookie.
                zxAuthToken = response.headers().cookie("ZX_AUTH_TOKEN")
                zmAuthToken = response.headers().cookie("ZM_AUTH_TOKEN")
            }
        }

    suspend fun isOTPValid(id: String, code: String): Result<Unit> =
        remoteCall({ authService.validateOTP("$authUrl/v2/otp/validate", mapOf("id" to id, "code" to code)) }, ::authError) {}

    suspend fun getMyUser(): Result<AuthUser> =
        remoteCall({ authService.myself("$authUrl/v2/myself") }, ::authError) { it.body()!! }

    /**
     * Only the status code is used here; the error body is never read.
     */
    private fun authError(response: Response<*>): AuthErrorResponse = when (response.code()) {
        401 -> AuthErrorResponse.WrongCredentials
        502 -> AuthErrorResponse.BadGateway
        else -> AuthErrorResponse.Unknown
    }
}
