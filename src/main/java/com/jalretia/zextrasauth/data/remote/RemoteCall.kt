package com.jalretia.zextrasauth.data.remote

import android.util.Log
import com.jalretia.zextrasauth.common.Const
import com.jalretia.zextrasauth.data.Result
import com.jalretia.zextrasauth.data.models.results.auth.AuthErrorResponse
import okhttp3.Headers
import retrofit2.Response

private const val TAG = "RemoteCall"

/**
 * Runs a call: a successful answer goes through onSuccess, an error answer through onError, and a
 * call that could not be made (no network, unreadable answer) is Unknown.
 */
internal suspend fun <T, R> remoteCall(
    call: suspend () -> Response<T>,
    onError: (Response<T>) -> AuthErrorResponse,
    onSuccess: (Response<T>) -> R
): Result<R> = try {
    val response = call()
    if (response.isSuccessful) Result.Success(onSuccess(response)) else Result.Failure(onError(response))
} catch (e: Exception) {
    Log.e(TAG, "Call failed", e)
    Result.Failure(AuthErrorResponse.Unknown)
}

/**
 * The "NAME=value" part of the Set-Cookie header that sets the cookie name.
 */
internal fun Headers.cookie(name: String): String? =
    values(Const.HttpHeader.SET_COOKIE).map { it.substringBefore(';') }.firstOrNull { it.startsWith("$name=") }
