/*
 * Follows ZxAuth's logged-in flag through one session: a repository login alone leaves it false,
 * ZxAuthConfig.performOnLoginSuccess sets it, and performLogout clears it, drops the stored
 * account and starts ZxAuthActivity.
 */
package com.jalretia.zextrasauth

import com.jalretia.drive.DriveTest
import com.jalretia.drive.Managers.WSManager
import com.jalretia.zextrasauth.data.AuthRepository
import com.jalretia.zextrasauth.screens.ZxAuthActivity

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ZxAuthTest : DriveTest() {
    @Test
    fun appIsLoggedInFromTheLoginSuccessUntilLogout() {
        val zxAuth = app.zxAuth
        // The private authRepository field is read by reflection, so the login runs on the same
        // repository that ZxAuth consults.
        val repository = ZxAuth::class.java.getDeclaredField("authRepository").apply { isAccessible = true }.get(zxAuth) as AuthRepository
        assertFalse(zxAuth.appIsLoggedIn())
        runBlocking { repository.login("alice@example.test", "password", server.url, false) }
        assertFalse(zxAuth.appIsLoggedIn())
        ZxAuthConfig.performOnLoginSuccess()
        assertTrue(zxAuth.appIsLoggedIn())
        waitFor("the drive connected") { WSManager.isConnected() }
        zxAuth.performLogout(app)
        assertFalse(zxAuth.appIsLoggedIn())
        assertNull(repository.getAccount())
        started(ZxAuthActivity::class.java)
    }
}
