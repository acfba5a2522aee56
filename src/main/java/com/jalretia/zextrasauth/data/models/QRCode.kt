/*
 * A Gson-mapped model that holds an auth method, a payload with user and password, and a list of
 * endpoints. It exposes email, password and server as read-only views over these, and isValid
 * checks them all before use.
 */
package com.jalretia.zextrasauth.data.models

import com.google.gson.annotations.SerializedName
import com.jalretia.zextrasauth.extensions.isEmail
import com.jalretia.zextrasauth.extensions.isValidUrl
import com.jalretia.zextrasauth.extensions.sanitizeServerHost

class QRCode {

    @SerializedName("auth_method")
    private var authMethod: String? = null

    @SerializedName("auth_payload")
    private var authPayload: AuthPayload = AuthPayload()

    @SerializedName("auth_endpoint")
    private var authEndpoint: ArrayList<AuthEndpoint> = ArrayList()

    val email: String
        get() = authPayload.email

    val password: String
        get() = authPayload.password

    /**
     * Only the first endpoint counts. An empty list gives null; otherwise the url goes through
     * sanitizeServerHost again on every read.
     */
    val server: String?
        get() = this.authEndpoint.firstOrNull()?.server?.let { sanitizeServerHost(it) }

    fun isValid(): Boolean {
        // The checks stop at the first false one, left to right, so isValidUrl runs only after
        // server has read as non-null. An empty password fails before server is read at all.
        return isEmail(this.email) && this.password.isNotEmpty() && this.server !== null && isValidUrl(this.server!!)
    }

    inner class AuthEndpoint {
        @SerializedName("url")
        var server:String = ""
    }

    inner class AuthPayload {
        @SerializedName("password")
        var password: String = ""

        @SerializedName("user")
        var email: String = ""
    }
}
