/*
 * One POST to a full URL, with raw Gson JSON trees going in and out; callers build the envelope
 * themselves.
 */
package com.jalretia.zextrasauth.data.remote.zimbra

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface ZimbraService {
    @POST
    suspend fun soap(@Url url: String, @Body body: JsonElement): Response<JsonObject>
}
