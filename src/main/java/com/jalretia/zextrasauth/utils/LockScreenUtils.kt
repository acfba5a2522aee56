/*
 * Reports whether the device is secured with a PIN, pattern or password, using
 * KeyguardManager.isDeviceSecure on the application context.
 */
package com.jalretia.zextrasauth.utils

import android.app.KeyguardManager
import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class LockScreenUtils @Inject constructor(@ApplicationContext private val context: Context) {
    fun isDeviceScreenLocked(): Boolean =
        (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isDeviceSecure
}
