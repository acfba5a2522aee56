/*
 * Rewrites each outgoing OkHttp request to point at the server stored in preferences, keeping its
 * path and query but taking that server's scheme and host. It also sets service, device, cookie
 * and user-agent headers. When no server is stored, requests proceed unchanged.
 */
package com.jalretia.zextrasauth.utils

import android.os.Build

import com.jalretia.zextrasauth.ZxAuthConfig
import com.jalretia.zextrasauth.data.local.PreferencesDao

import java.io.IOException

import javax.inject.Inject

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class NetworkInterceptor @Inject constructor(
    private val deviceUtils: DeviceUtils,
    private val preferencesDao: PreferencesDao
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        // Once a server is stored, redirect requests to it and attach device and auth headers
        if (preferencesDao.server.isNotEmpty()) {
            // toHttpUrl throws IllegalArgumentException if the stored value is not an http or
            // https URL.
            val serverUrl = preferencesDao.server.toHttpUrl()

            val newUrl = request.url.newBuilder().scheme(serverUrl.scheme)
                .host(serverUrl.host)
                .build()

            request = request.newBuilder()
                .url(newUrl)
                .header("X-Service", "MobileApp")
                .header("X-Device-Model", Build.MODEL)
                .header("X-Device-Id", deviceUtils.deviceID)
                .header("Cookie", "${preferencesDao.zxAuthToken};${preferencesDao.zmAuthToken}")
                .header("User-Agent", ZxAuthConfig.userAgent)
                .build()
        }

        return chain.proceed(request)
    }
}
