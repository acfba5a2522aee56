/*
 * Checks, under Robolectric so that string resources resolve, how ZimbraError turns a fault code
 * into an AuthErrorResponse. It also checks which message the wrong-credentials case carries.
 */
package com.jalretia.zextrasauth

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.jalretia.zextrasauth.data.models.results.auth.AuthErrorResponse
import com.jalretia.zextrasauth.data.models.results.zimbra.ZimbraError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner


@RunWith(RobolectricTestRunner::class)

class ZimbraErrorTest {
    @Test
    fun faultCodesMapToTheErrorsAndTheirMessages() {
        val context = RuntimeEnvironment.getApplication()
        val wrong = ZimbraError("account.AUTH_FAILED", null).getException()
        assertEquals(AuthErrorResponse.WrongCredentials, wrong)
        // message is a string resource id, so it is read through the application context to
        // compare the text.
        assertEquals("Wrong email or password.", context.getString(wrong.message))
        assertEquals(AuthErrorResponse.AuthRequired, ZimbraError("service.AUTH_EXPIRED", null).getException())
        // A non-null second argument still maps by the fault code alone.
        assertEquals(AuthErrorResponse.PasswordChangeRequired, ZimbraError("account.CHANGE_PASSWORD", "x").getException())
        assertEquals(AuthErrorResponse.MaintenanceMode, ZimbraError("account.MAINTENANCE_MODE", null).getException())
        // exact match only: another case is an unknown code
        assertEquals(AuthErrorResponse.Unknown, ZimbraError("account.auth_failed", null).getException())
    }
}
