/*
 * Holds the app's setup for the auth module. init must run before any other member is read,
 * because the lateinit fields throw until they are set.
 */
package com.jalretia.zextrasauth

import android.app.Application
import android.os.Build
import com.jalretia.zextrasauth.common.Enums
import com.jalretia.zextrasauth.data.local.PreferencesDao

object ZxAuthConfig {
    @JvmField
    internal val callingApp = Enums.JalretiaApps.DRIVE

    lateinit var application: Application
    lateinit var appName: String
    lateinit var userAgent: String
    lateinit var clearAppDataCode: () -> Unit
    internal lateinit var onAuthenticationInitialization: () -> Unit
    internal lateinit var onAuthenticationMissing: () -> Unit

    fun init(
        application: Application,
        onAuthenticationInitialization: () -> Unit,
        onAuthenticationDestroyed: () -> Unit,
        onAuthenticationMissing: () -> Unit
    ) {
        this.application = application
        appName = application.applicationInfo.loadLabel(application.packageManager).toString()
        // For example, the app label followed by Android 14 on a device running Android 14.
        userAgent = "$appName Android ${Build.VERSION.RELEASE}"
        this.onAuthenticationInitialization = onAuthenticationInitialization
        // The destroyed callback is stored as clearAppDataCode, which performLogout runs after the
        // accounts are removed.
        clearAppDataCode = onAuthenticationDestroyed
        this.onAuthenticationMissing = onAuthenticationMissing
    }

    fun performOnLoginSuccess() {
        // Stores the login flag before running the initialization callback, so that code sees the
        // user as logged in.
        PreferencesDao(application).setLoginSuccess(true)
        onAuthenticationInitialization()
    }
}
