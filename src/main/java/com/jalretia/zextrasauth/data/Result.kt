/*
 * Outcome of a remote call: Success carries the data, and Failure carries an optional
 * AuthErrorResponse.
 */
package com.jalretia.zextrasauth.data

import com.jalretia.zextrasauth.data.models.results.auth.AuthErrorResponse

sealed class Result<out R> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Failure(val error: AuthErrorResponse? = null) : Result<Nothing>()

    val succeeded: Boolean
        get() = this is Success
}
