/*
 * Every method takes a full @Url, so Retrofit's base URL plays no part. Bodies go through the Gson
 * converter, and answers stay wrapped in Response so that callers can read the status and headers.
 */
package com.jalretia.zextrasauth.data.remote.auth

import com.jalretia.zextrasauth.data.models.results.auth.AuthLoginResponse
import com.jalretia.zextrasauth.data.models.results.auth.AuthSupportedResponse
import com.jalretia.zextrasauth.data.models.results.auth.AuthUser
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface AuthService {
    @GET
    suspend fun supported(@Url url: String): Response<AuthSupportedResponse>

    @POST
    suspend fun login(@Url url: String, @Body body: Map<String, String?>): Response<AuthLoginResponse>

    @POST
    suspend fun validateOTP(@Url url: String, @Body body: Map<String, String>): Response<Unit>

    @GET
    suspend fun myself(@Url url: String): Response<AuthUser>
}
