/*
 * Each call is wrapped in remoteCall. soap builds the request, the public methods pick their
 * fields out of the returned JsonObject, and zimbraError turns a fault body into an
 * AuthErrorResponse. isServerValid checks the server passed to it, while login and getInfo use the
 * server stored in PreferencesDao.
 */
package com.jalretia.zextrasauth.data.remote.zimbra

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalretia.zextrasauth.data.Result
import com.jalretia.zextrasauth.data.local.PreferencesDao
import com.jalretia.zextrasauth.data.models.results.auth.AuthErrorResponse
import com.jalretia.zextrasauth.data.models.results.zimbra.ZimbraError
import com.jalretia.zextrasauth.data.models.results.zimbra.ZimbraGetInfoResponse
import com.jalretia.zextrasauth.data.models.results.zimbra.ZimbraLoginResponse
import com.jalretia.zextrasauth.data.remote.cookie
import com.jalretia.zextrasauth.data.remote.remoteCall
import com.jalretia.zextrasauth.di.AuthGson
import javax.inject.Inject
import retrofit2.Response

/**
 * The SOAP-style JSON calls: POST {server}/service/soap/<Name> with {"Body":{"<Name>":{...}}}.
 */
class ZimbraRemoteDataSource @Inject constructor(
    private val zimbraService: ZimbraService,
    private val preferencesDao: PreferencesDao,
    @AuthGson private val gson: Gson
) {
    /**
     * False unless the call succeeds and the reply's Body holds a GetVersionInfoResponse. An error
     * status, a thrown exception or an empty body all give false.
     */
    suspend fun isServerValid(server: String): Boolean =
        remoteCall({ soap(server, "GetVersionInfoRequest", emptyMap<String, Any>()) }, ::zimbraError) {
            it.body()?.getAsJsonObject("Body")?.has("GetVersionInfoResponse") == true
        }.let { it is Result.Success && it.data }

    suspend fun login(email: String?, password: String): Result<ZimbraLoginResponse> =
        remoteCall(
            {
                soap(
                    preferencesDao.server, "AuthRequest",
                    mapOf("account" to mapOf("by" to "name", "_content" to email), "password" to mapOf("_content" to password))
                )
            },
            ::zimbraError
        ) {
            // productName may be absent and then stays null. The token is the whole
            // ZM_AUTH_TOKEN=value pair, or null when no such cookie is set.
            ZimbraLoginResponse(
                it.body()!!.getAsJsonObject("Body").getAsJsonObject("AuthResponse").get("productName")?.asString,
                it.headers().cookie("ZM_AUTH_TOKEN")
            )
        }

    suspend fun getInfo(email: String?): Result<ZimbraGetInfoResponse> =
        remoteCall({ soap(preferencesDao.server, "GetInfoRequest", emptyMap<String, Any>()) }, ::zimbraError) {
            // A missing Body or GetInfoResponse throws here, and remoteCall turns that into
            // Failure(Unknown).
            val info = it.body()!!.getAsJsonObject("Body").getAsJsonObject("GetInfoResponse")
            // attrs is optional. Without it the display name is null and screenLockRequired is
            // false.
            val attrs = info.getAsJsonObject("attrs")?.getAsJsonObject("_attrs")
            ZimbraGetInfoResponse(
                info.get("id").asString,
                info.get("name")?.asString ?: email.orEmpty(),
                attrs?.get("displayName")?.asString,
                attrs?.get("screenLockRequired")?.asString == "TRUE"
            )
        }

    /**
     * The same name sets both the URL's last segment and the Body key, so the two always match.
     */
    private suspend fun soap(server: String, name: String, content: Map<String, Any?>): Response<JsonObject> =
        zimbraService.soap("$server/service/soap/$name", gson.toJsonTree(mapOf("Body" to mapOf(name to content))))

    // A fault: {"Body":{"Fault":{"Reason":{"Text"},"Detail":{"Error":{"Code"}}}}}
    private fun zimbraError(response: Response<*>): AuthErrorResponse = try {
        // Reads only the error body. A missing body, unparsable JSON or a missing Fault throws and
        // ends up as Unknown.
        val fault = JsonParser.parseString(response.errorBody()!!.string()).asJsonObject
            .getAsJsonObject("Body").getAsJsonObject("Fault")
        // A missing Code throws and so gives Unknown, while a missing Reason text is passed on as
        // null.
        ZimbraError(
            fault.getAsJsonObject("Detail").getAsJsonObject("Error").get("Code").asString,
            fault.getAsJsonObject("Reason")?.get("Text")?.asString
        ).getException()
    } catch (e: Exception) {
        AuthErrorResponse.Unknown
    }
}
