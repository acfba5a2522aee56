/*
 * Lists authentication failures as singleton cases and maps each one to an Android string resource
 * id through message. Because the class is sealed, the when has no else branch, so any new case
 * must get its own message entry or compilation fails.
 */
package com.jalretia.zextrasauth.data.models.results.auth

import com.jalretia.zextrasauth.R

sealed class AuthErrorResponse {
    object Unknown : AuthErrorResponse()
    object MissingJalretiaServices : AuthErrorResponse()
    object AppOutdated : AuthErrorResponse()
    object AuthRequired : AuthErrorResponse()
    object WrongCredentials : AuthErrorResponse()
    object PasswordChangeRequired : AuthErrorResponse()
    object MaintenanceMode : AuthErrorResponse()
    object BadGateway : AuthErrorResponse()

    /**
     * Some cases share a resource. AuthRequired and WrongCredentials both give
     * error_invalid_credentials, and Unknown and BadGateway both give error_generic_try_again.
     */
    val message: Int
        get() = when (this) {
            Unknown -> R.string.error_generic_try_again
            MissingJalretiaServices -> R.string.error_no_jalretia_services
            AppOutdated -> R.string.error_client_too_old
            AuthRequired -> R.string.error_invalid_credentials
            WrongCredentials -> R.string.error_invalid_credentials
            PasswordChangeRequired -> R.string.error_password_change_required
            MaintenanceMode -> R.string.error_account_in_maintenance
            BadGateway -> R.string.error_generic_try_again
        }
}
