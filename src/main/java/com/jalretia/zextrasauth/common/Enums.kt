/*
 * Describes each Jalretia app by its package id and the system types it supports. It also tells
 * whether an app has a CE version and builds the content URI of that app's JalretiaAuth provider.
 * For the URI, it checks ZxAuthConfig.callingApp and ZxAuthConfig.application to choose between
 * the running package name and the app's fixed id.
 */
package com.jalretia.zextrasauth.common

import android.net.Uri
import com.jalretia.zextrasauth.ZxAuthConfig
import com.jalretia.zextrasauth.data.models.results.auth.AuthSupportedResponse

internal object Enums {
    enum class JalretiaApps(
        val appId: String,
        val supportedSystemTypes: Array<AuthSupportedResponse.SystemType>
    ) {
        TEAM(
            "com.jalretia.team", AuthSupportedResponse.SystemType.values(),
        ),
        CHATS(
            "com.jalretia.chats", arrayOf(
                AuthSupportedResponse.SystemType.CARBONIO
            )
        ),
        FILES(
            "com.jalretia.files", arrayOf(
                AuthSupportedResponse.SystemType.CARBONIO
            )
        ),
        DRIVE(
            "com.jalretia.drive", AuthSupportedResponse.SystemType.values()
        ),
        MAIL(
            "com.jalretia.iris", arrayOf(
                AuthSupportedResponse.SystemType.SUITE,
                AuthSupportedResponse.SystemType.CARBONIO
            ),
        );

        fun hasCEVersion(): Boolean{
            // This is true only for CHATS, FILES and MAIL, so TEAM.hasCEVersion() and
            // DRIVE.hasCEVersion() return false.
            return listOf(CHATS, FILES, MAIL).contains(this)
        }

        // The calling app exposes its provider under its own package name
        fun getContentUri(): Uri {
            return if (this == ZxAuthConfig.callingApp) {
                Uri.parse("content://${ZxAuthConfig.application.packageName}.JalretiaAuth.Provider/JalretiaAuth")
            } else {
                Uri.parse("content://$appId.JalretiaAuth.Provider/JalretiaAuth")
            }
        }
    }
}
