/*
 * Reads the device's ANDROID_ID from secure settings on every access, and gives an empty string
 * when the system returns null.
 */
package com.jalretia.zextrasauth.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class DeviceUtils @Inject constructor(@ApplicationContext private val context: Context) {
    val deviceID: String
        @SuppressLint("HardwareIds")
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
