/*
 * Logs a user in through one of two back ends, then loads the user's profile into local
 * preferences. login saves the server and asks the auth service which login it supports. It then
 * either calls the auth login, which stores both tokens, or falls back to a Zimbra login, which
 * stores only the Zimbra token. Only a plain Success goes on to fetchInfo, which may stop for a
 * screen lock, and only after that succeeds is the password saved through jalretiaAccountDao.
 * updateToken replays login with the stored password and stored preferences.
 */
package com.jalretia.zextrasauth.data

import com.jalretia.zextrasauth.ZxAuthConfig
import com.jalretia.zextrasauth.common.Const
import com.jalretia.zextrasauth.data.AuthRepository.GetInfoResult
import com.jalretia.zextrasauth.data.AuthRepository.LoginResult
import com.jalretia.zextrasauth.data.local.PreferencesDao
import com.jalretia.zextrasauth.data.local.JalretiaAccountDao
import com.jalretia.zextrasauth.data.models.JalretiaAccount
import com.jalretia.zextrasauth.data.models.results.auth.AuthErrorResponse
import com.jalretia.zextrasauth.data.models.results.auth.AuthUser
import com.jalretia.zextrasauth.data.remote.auth.AuthRemoteDataSource
import com.jalretia.zextrasauth.data.remote.zimbra.ZimbraRemoteDataSource
import com.jalretia.zextrasauth.utils.LockScreenUtils

import javax.inject.Inject

internal class DefaultAuthRepository @Inject constructor(
  private val authRemoteDataSource: AuthRemoteDataSource,
  private val zimbraRemoteDataSource: ZimbraRemoteDataSource,
  private val preferencesDao: PreferencesDao,
  private val jalretiaAccountDao: JalretiaAccountDao,
  private val lockScreenUtils: LockScreenUtils
) : AuthRepository {

  override suspend fun isServerValid(server: String): Boolean =
    zimbraRemoteDataSource.isServerValid(server)

  override suspend fun login(
    email: String,
    password: String,
    server: String?,
    loginWithQRCode: Boolean
  ): LoginResult {
    // The server is saved before the support check, so it stays stored even when the login below
    // fails.
    preferencesDao.setServer(server)
    // A server without password support falls back to the Zimbra login, except for QR-code logins,
    // which fail with the default error.
    val loginResult = when (val result = manageSupported()) {
      is SupportedResult.Supported -> authLogin(email, password, loginWithQRCode)
      is SupportedResult.NotSupported -> if (!loginWithQRCode) {
        zimbraLogin(email, password)
      } else {
        LoginResult.Failure()
      }
      is SupportedResult.Failure -> {
        LoginResult.Failure(result.error)
      }
    }

    // TwoFactorsRequired returns here too, so the profile and password are not updated until a
    // full Success.
    if (loginResult !is LoginResult.Success) {
      return loginResult
    }

    // The profile is fetched for the email argument, not for the email held in preferences.
    return when (val infoResult = fetchInfo(email)) {
      is GetInfoResult.ScreenLockRequired -> LoginResult.ScreenLockRequired
      is GetInfoResult.Failure -> LoginResult.Failure(infoResult.error)
      else -> {
        // Update the password only when the user has insert a valid one
        jalretiaAccountDao.updateData(password)
        loginResult
      }
    }
  }

  override suspend fun updateToken(): LoginResult {
    // With no current account or saved password, this fails with AuthRequired and makes no network
    // call.
    val savedPassword =
      jalretiaAccountDao.getCurrent()?.password
        ?: return LoginResult.Failure(AuthErrorResponse.AuthRequired)
    return login(
      preferencesDao.email,
      savedPassword,
      preferencesDao.server,
      preferencesDao.loginWithQRCode
    )
  }

  /**
   * Checks run in order: system type, then minimum API version, then password support. Any
   * non-Success response counts as NotSupported rather than a failure, which sends login to the
   * Zimbra path.
   */
  private suspend fun manageSupported(): SupportedResult {
    when (val result = authRemoteDataSource.fetchSupported()) {
      is Result.Success -> {
        val data = result.data
        if (data.systemType !in ZxAuthConfig.callingApp.supportedSystemTypes) {
          return SupportedResult.Failure(AuthErrorResponse.MissingJalretiaServices)
        }
        // With a local maximum of 2, a server minApiVersion of 3 gives AppOutdated.
        if (Const.General.JALRETIA_AUTH_MAX_VERSION_SUPPORTED < data.minApiVersion) {
          return SupportedResult.Failure(AuthErrorResponse.AppOutdated)
        }
        if ("password" !in data.authMethods) {
          return SupportedResult.NotSupported
        }
        // The stored version is the lower of the server's maximum and the local maximum, so a
        // server maximum of 5 against a local 2 stores 2.
        preferencesDao.setZxAuthApiVersion(minOf(data.maxApiVersion, Const.General.JALRETIA_AUTH_MAX_VERSION_SUPPORTED))
        return SupportedResult.Supported
      }
      else -> return SupportedResult.NotSupported
    }
  }

  private suspend fun authLogin(
    email: String?,
    password: String,
    loginWithQRCode: Boolean
  ): LoginResult {
    return when (val loginResult = authRemoteDataSource.login(email, password)) {
      is Result.Success -> {
        val data = loginResult.data
        // Both tokens are stored before the 2FA check, so they are kept even while a second factor
        // is still pending.
        preferencesDao.setLoginWithQRCode(loginWithQRCode)
        preferencesDao.setCarbonioProEnable(true)
        preferencesDao.setZxAuthToken(data.zxAuthToken)
        preferencesDao.setZmAuthToken(data.zmAuthToken)
        if (data.requires2FA) {
          LoginResult.TwoFactorsRequired(data.otp)
        } else {
          LoginResult.Success
        }
      }
      is Result.Failure -> {
        LoginResult.Failure(loginResult.error ?: AuthErrorResponse.Unknown)
      }
    }
  }

  private suspend fun zimbraLogin(email: String?, password: String): LoginResult {
    return when (val loginResult = zimbraRemoteDataSource.login(email, password)) {
      is Result.Success -> {
        val data = loginResult.data
        // For CE calling apps, the server's productName must equal "carbonio" ignoring case, and a
        // null productName fails.
        if (ZxAuthConfig.callingApp.hasCEVersion() && data.productName?.lowercase() != "carbonio") {
          LoginResult.Failure(AuthErrorResponse.MissingJalretiaServices)
        } else {
          preferencesDao.setZmAuthToken(data.zimbraToken)
          // The auth path sets this flag to true and the Zimbra path sets it to false.
          preferencesDao.setCarbonioProEnable(false)
          LoginResult.Success
        }
      }
      is Result.Failure -> {
        LoginResult.Failure(loginResult.error ?: AuthErrorResponse.Unknown)
      }
    }
  }

  override suspend fun fetchInfo(email: String): GetInfoResult {
    return when (val infoResult = zimbraRemoteDataSource.getInfo(email)) {
      is Result.Success -> {
        val data = infoResult.data
        // When the server requires a lock and the device has none, this returns before any
        // preference is written.
        if (data.screenLockRequired && !lockScreenUtils.isDeviceScreenLocked()) {
          GetInfoResult.ScreenLockRequired
        } else {
          // The comparison uses the stored values before they are overwritten below, so the clear
          // callback runs when either the user id or the email changes.
          if (data.userId != preferencesDao.userUUID || data.email != preferencesDao.email) {
            ZxAuthConfig.clearAppDataCode.invoke()
          }
          preferencesDao.userUUID = data.userId
          preferencesDao.setEmail(data.email)
          // A null full name is stored as an empty string.
          preferencesDao.setFullName(data.fullName ?: "")
          preferencesDao.setScreenLockRequired(data.screenLockRequired)
          GetInfoResult.Success(infoResult.data)
        }
      }
      is Result.Failure -> {
        GetInfoResult.Failure(infoResult.error ?: AuthErrorResponse.Unknown)
      }
    }
  }

  override suspend fun fetchMyUser(): Result<AuthUser> =
    authRemoteDataSource.getMyUser()

  /**
   * Any non-succeeded result, including a network failure, becomes false.
   */
  override suspend fun isOTPValid(id: String, code: String): Boolean =
    authRemoteDataSource.isOTPValid(id, code).succeeded


  /**
   * Preferences are always cleared, while stored accounts are removed only when removeAccounts is
   * true.
   */
  override fun logout(removeAccounts: Boolean) {
    if (removeAccounts) {
      jalretiaAccountDao.removeAll()
    }
    preferencesDao.clearAll()
  }

  override fun getAccount(): JalretiaAccount? = jalretiaAccountDao.getCurrent()

  override fun getAllAppsAccounts(): List<JalretiaAccount> = jalretiaAccountDao.getAll()

  /**
   * Records the outcome of the support check inside this class, and a Failure without an error
   * defaults to Unknown.
   */
  private sealed class SupportedResult {
    object Supported : SupportedResult()
    object NotSupported : SupportedResult()
    data class Failure(
      val error: AuthErrorResponse = AuthErrorResponse.Unknown
    ) : SupportedResult()
  }
}
