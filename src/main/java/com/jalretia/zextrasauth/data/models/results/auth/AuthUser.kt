/*
 * The current user returned by AuthService.myself; fullName may be null.
 */
package com.jalretia.zextrasauth.data.models.results.auth

data class AuthUser(
    val id: String,
    val email: String,
    val fullName: String?
)
