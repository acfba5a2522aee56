/*
 * Checks that the manifest makes AuthenticatorService answer the account-authenticator intent for
 * this package. It also checks that the service's metadata XML names the package as its account
 * type, and that binding the built service returns an IAccountAuthenticator binder.
 */
package com.jalretia.drive.Services

import android.accounts.AccountManager
import android.content.Intent
import android.content.pm.PackageManager

import com.jalretia.drive.DriveTest

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class AuthenticatorServiceTest : DriveTest() {
    @Test
    fun theSystemFindsTheAuthenticatorAndBindsIt() {
        val intent = Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.packageName)
        val info = app.packageManager.resolveService(intent, PackageManager.GET_META_DATA)!!.serviceInfo
        assertEquals(AuthenticatorService::class.java.name, info.name)
        val xml = info.loadXmlMetaData(app.packageManager, AccountManager.AUTHENTICATOR_META_DATA_NAME)!!
        // Skips parser events until the account-authenticator element, whose attributes are then
        // read.
        while (xml.name != "account-authenticator") xml.next()
        // accountType is read in the android resource namespace.
        assertEquals(app.packageName, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"))
        val binder = Robolectric.buildService(AuthenticatorService::class.java, intent).create().get().onBind(intent)
        assertEquals("android.accounts.IAccountAuthenticator", binder.interfaceDescriptor)
    }
}
