package com.jalretia.drive.Managers.Network

import android.content.Context

import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Models.Realm.Item
import com.jalretia.drive.Utils.Const
import com.jalretia.drive.Utils.Enums

import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONObject

import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * HTTP calls to the server: the SOAP-style JSON requests and the multipart upload.
 */
object NetworkManager {
    const val TAG = "NetworkManager"

    val client: OkHttpClient = OkHttpClient()

    /**
     * Starts the upload and shows it as a temporary item of the folder until it completes.
     * Returns the upload id, which is also the temporary item's nodeId.
     */
    fun uploadMultipart(context: Context, file: File, parentNodeId: String): String {
        val uploadId = UUID.randomUUID().toString()
        RealmManager.createOrUpdateItems(listOf(Item().apply {
            nodeId = uploadId
            name = file.name
            nodeType = "file"
            size = file.length()
            parentNodeUUID = parentNodeId
            isTemporary = true
            uploadStatus = Enums.UploadStatus.STARTED.ordinal
        }))
        return MultipartUploadRequest(context, PreferencesManager.getServer() + Const.UPLOAD_DOWNLOAD_END_LINK + "/upload")
            .setMethod("POST")
            .addHeader(Const.HttpHeader.COOKIE, PreferencesManager.getAuthToken() ?: "")
            .addParameter("parentId", parentNodeId)
            .addFileToUpload(file.path, "file")
            .setUploadID(uploadId)
            .startUpload()
    }

    fun zimbraGetInfo(callback: Callback) {
        soapRequest(Const.Endpoint.GET_INFO_REQ, JSONObject().put("GetInfoRequest", JSONObject()), callback)
    }

    fun getAccountInfo(email: String?, callback: Callback) {
        val account = JSONObject().put("by", "name").put("_content", email)
        soapRequest(Const.Endpoint.GET_ACCOUNT_INFO_REQ,
            JSONObject().put("GetAccountInfoRequest", JSONObject().put("account", account)), callback)
    }

    fun searchContacts(query: String, callback: Callback) {
        soapRequest(Const.Endpoint.AUTO_COMPLETE_REQ,
            JSONObject().put("AutoCompleteRequest", JSONObject().put("name", query)), callback)
    }

    /**
     * A fault for an expired session renews it and sends the request again; any other failed
     * reply reaches the callback as it is.
     */
    private fun soapRequest(endpoint: String, body: JSONObject, callback: Callback) {
        val request = Request.Builder().url(PreferencesManager.getServer() + endpoint)
            .header(Const.HttpHeader.COOKIE, PreferencesManager.getAuthToken() ?: "")
            .post(JSONObject().put("Body", body).toString().toRequestBody(Const.HttpHeader.CONTENT_TYPE_JSON.toMediaType()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback.onFailure(call, e)

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    callback.onResponse(call, response)
                } else {
                    // The fault is read from a copy, so the callback can still read the body.
                    NetworkUtils.manageServerResponseError(response.newBuilder().body(response.peekBody(Long.MAX_VALUE)).build(),
                        { soapRequest(endpoint, body, callback) },
                        { callback.onResponse(call, response) })
                }
            }
        })
    }
}
