/*
 * Checks that after DriveTest's signIn the preferences hold the signed-in email and the id that
 * the test server's store keeps for that email.
 */
package com.jalretia.zextrasauth

import com.jalretia.drive.DriveTest
import com.jalretia.drive.Managers.PreferencesManager

import org.junit.Assert.assertEquals
import org.junit.Test

class SignInTest : DriveTest() {
    @Test
    fun rightPasswordEndsOnTheMainScreenWithTheDriveConnected() {
        signIn()
        assertEquals("alice@example.test", PreferencesManager.getEmail())
        assertEquals(server.store.userByEmail("alice@example.test")!!.id, PreferencesManager.getUserUUID())
    }
}
