/*
 * Exercises AuthRepository against DriveTest's mock server: the server check, password login and
 * the preferences it stores, the fallback when the auth service is missing, two-factor and
 * screen-lock outcomes, token renewal and logout. Each test takes the repository from the app's
 * ZxAuth by reflection, so it works on the instance and preferences the app itself uses. The
 * server side is checked by asking the store which user a session token belongs to.
 */
package com.jalretia.zextrasauth.data

import android.app.KeyguardManager

import com.jalretia.drive.DriveTest
import com.jalretia.zextrasauth.ZxAuth
import com.jalretia.zextrasauth.data.AuthRepository.GetInfoResult
import com.jalretia.zextrasauth.data.AuthRepository.LoginResult
import com.jalretia.zextrasauth.data.models.results.auth.AuthErrorResponse
import com.jalretia.zextrasauth.data.models.results.auth.OTPMethod

import kotlinx.coroutines.runBlocking

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AuthRepositoryTest : DriveTest() {
    // The repository of the app's own Hilt graph, as ZxAuth holds it
    private val repository: AuthRepository
        get() = ZxAuth::class.java.getDeclaredField("authRepository").apply { isAccessible = true }.get(app.zxAuth) as AuthRepository
    private val prefs get() = app.zxAuth.preferencesDao

    /**
     * Runs the suspending login to completion on the test thread.
     */
    private fun login(email: String, password: String) = runBlocking { repository.login(email, password, server.url, false) }

    /**
     * The email of the user that the server store links to this token, or null when it knows no
     * such session.
     */
    private fun sessionEmail(cookie: String) = store { sessionUser(cookie)?.email }

    @Test
    fun serverCheckAcceptsTheServerAndRefusesAnotherAddress() = runBlocking {
        assertTrue(repository.isServerValid(server.url))
        // An address where nothing answers gives false rather than an exception.
        assertFalse(repository.isServerValid("http://127.0.0.1:1"))
    }

    @Test
    fun loginStoresTheSessionAndAWrongPasswordIsRefused() {
        assertEquals(LoginResult.Failure(AuthErrorResponse.WrongCredentials), login("alice@example.test", "wrong"))
        assertEquals(LoginResult.Success, login("alice@example.test", "password"))
        val alice = store { userByEmail("alice@example.test")!! }
        assertEquals(server.url, prefs.server)
        assertEquals(alice.email, prefs.email)
        assertEquals(alice.id, prefs.userUUID)
        assertEquals(alice.displayName, prefs.fullName)
        // The saved zmAuthToken must be a live session on the server that belongs to alice.
        assertEquals(alice.email, sessionEmail(prefs.zmAuthToken))
        // The account keeps the plain password, which updateToken later replays.
        assertEquals("password", repository.getAccount()!!.password)
    }

    @Test
    fun withoutTheAuthServiceTheLoginGoesThroughZimbraAndANewerServiceIsRefused() {
        // The real dispatcher is kept so that every path except /zx/auth/supported is still served
        // by it.
        val real = server.mockWebServer.dispatcher
        // A 404 from the supported-service probe sends the login through Zimbra.
        var supported = MockResponse().setResponseCode(404)
        server.mockWebServer.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = if (request.path == "/zx/auth/supported") supported else real.dispatch(request)
        }
        assertEquals(LoginResult.Success, login("alice@example.test", "password"))
        assertEquals("alice@example.test", sessionEmail(prefs.zmAuthToken))
        // Reassigning the captured var changes the next probe's answer, because the dispatcher
        // reads it on each request. A service that accepts only API version 3 is refused with
        // AppOutdated.
        supported = MockResponse().setBody("{\"minApiVersion\":3,\"maxApiVersion\":3,\"authMethods\":[\"password\"],\"systemType\":\"carbonio\"}")
        assertEquals(LoginResult.Failure(AuthErrorResponse.AppOutdated), login("alice@example.test", "password"))
    }

    @Test
    fun twoFactorLoginListsTheMethodsAndChecksTheCode() = runBlocking {
        val result = repository.login("carol@example.test", "carol-password", server.url, false)
        // The methods come back in this order, and no session exists until a code is accepted.
        assertEquals(listOf("otp-app", "otp-backup"), (result as LoginResult.TwoFactorsRequired).otpList.map(OTPMethod::id))
        assertNull(sessionEmail(prefs.zmAuthToken))
        assertFalse(repository.isOTPValid("otp-app", "654321"))
        assertTrue(repository.isOTPValid("otp-app", "123456"))
        assertEquals("carol@example.test", sessionEmail(prefs.zmAuthToken))
    }

    @Test
    fun screenLockRequiredNeedsASecureDevice() = runBlocking {
        // Robolectric's KeyguardManager reports an unsecured device until told otherwise, so
        // dave's login stops at ScreenLockRequired and fetchInfo saves no email.
        assertEquals(LoginResult.ScreenLockRequired, repository.login("dave@example.test", "dave-password", server.url, false))
        assertEquals(GetInfoResult.ScreenLockRequired, repository.fetchInfo("dave@example.test"))
        assertEquals("", prefs.email)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        assertTrue(repository.fetchInfo("dave@example.test") is GetInfoResult.Success)
        assertEquals("dave@example.test", prefs.email)
    }

    @Test
    fun updateTokenReplaysTheLoginWithTheSavedPassword() = runBlocking {
        // Before any login there is no saved account, so updateToken gives AuthRequired.
        assertEquals(LoginResult.Failure(AuthErrorResponse.AuthRequired), repository.updateToken())
        repository.login("alice@example.test", "password", server.url, false)
        val first = prefs.zmAuthToken
        assertEquals(LoginResult.Success, repository.updateToken())
        // The renewed token differs from the first but still maps to alice.
        assertNotEquals(first, prefs.zmAuthToken)
        assertEquals("alice@example.test", sessionEmail(prefs.zmAuthToken))
    }

    @Test
    fun logoutClearsThePreferencesAndTheAccountsWhenAsked() {
        login("alice@example.test", "password")
        repository.logout(removeAccounts = false)
        assertEquals("", prefs.email)
        assertEquals("", prefs.zmAuthToken)
        assertNotNull(repository.getAccount())
        repository.logout(removeAccounts = true)
        assertNull(repository.getAccount())
    }
}
