/*
 * Holds an error code and an optional reason, and turns the code into an AuthErrorResponse.
 */
package com.jalretia.zextrasauth.data.models.results.zimbra

import com.jalretia.zextrasauth.data.models.results.auth.AuthErrorResponse

data class ZimbraError(
    var code:String,
    var reason:String?
) {
    /**
     * Matching is an exact string match, and reason is ignored. Two codes map to AuthRequired, and
     * any unlisted code gives Unknown.
     */
    fun getException(): AuthErrorResponse = when(code) {
        "service.AUTH_REQUIRED" -> AuthErrorResponse.AuthRequired
        "service.AUTH_EXPIRED" -> AuthErrorResponse.AuthRequired
        "account.AUTH_FAILED" -> AuthErrorResponse.WrongCredentials
        "account.CHANGE_PASSWORD" -> AuthErrorResponse.PasswordChangeRequired
        "account.MAINTENANCE_MODE" -> AuthErrorResponse.MaintenanceMode
        else -> AuthErrorResponse.Unknown
    }
}
