/*
 * Groups fixed values in nested objects: general settings (a preferences file name and an integer
 * version limit), HTTP header names and header values, and preference keys split into a ZxAuth set
 * and a Whitelabeling set. Each value is a const val, so the compiler inlines it where it is used.
 */
package com.jalretia.zextrasauth.common

object Const {
    object General {
        const val PREFS_FILENAME = "com.jalretia.zextrasauth.prefs"
        const val JALRETIA_AUTH_MAX_VERSION_SUPPORTED = 2
    }

    object HttpHeader {
        const val COOKIE = "Cookie"
        const val USER_AGENT = "User-Agent"
        const val X_SERVICE = "X-Service"
        const val X_DEVICE_ID = "X-Device-Id"
        const val X_DEVICE_MODEL= "X-Device-Model"

        const val MOBILE_APP = "MobileApp"
        /**
         * HTTP header names are case-insensitive, so this lowercase spelling still names the
         * Set-Cookie header when matching a response.
         */
        const val SET_COOKIE = "set-cookie"
    }

    object Preferences {
        object ZxAuth {
            const val SERVER = "server"
            const val EMAIL = "email"
            const val PASSWORD = "password"
            const val ZM_AUTH_TOKEN = "zm_auth_token"
            const val ZX_AUTH_TOKEN = "zx_auth_token"
            const val NAME = "name"
            const val LOGIN_WITH_QR_CODE = "login_with_qr_code"
            const val SCREEN_LOCK_REQUIRED = "screen_lock_required"
            const val ZX_AUTH_API_VERSION = "auth_api_version"
            const val LOGIN_SUCCESS = "login_success"
            const val CARBONIO_PRO_ENABLE = "carbonio_pro_enable"
            const val USER_UUID = "user_uuid"
        }
        object Whitelabeling {
            const val LOGO_URL = "logo_url_pref"
            const val PRIMARY_COLOR_HEX = "primary_color_hex_pref"
        }
    }
}
