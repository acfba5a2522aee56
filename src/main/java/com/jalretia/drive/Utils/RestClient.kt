/*
 * Builds a Retrofit client for the drive extension's folder creation and rename calls. It reuses
 * NetworkManager's OkHttp client and adds the session cookie to each request.
 */
package com.jalretia.drive.Utils

import com.jalretia.drive.Managers.Network.NetworkManager
import com.jalretia.drive.Managers.PreferencesManager

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * REST calls of the drive extension; names travel Base64-encoded in headers.
 */
class RestClient private constructor() {

    /**
     * The paths are relative, so they are resolved against the server base URL.
     */
    interface DriveService {
        @POST("service/extension/drive/create-folder")
        fun postCreateFolder(@Header("Filename") name: String, @Header("ParentId") parentNodeUUID: String?): Call<FolderCreationStatus>

        @POST("service/extension/drive/rename")
        fun postRenameNode(@Header("Filename") name: String, @Header("NodeId") nodeId: String): Call<SaveOperationResult>
    }

    /**
     * Built per instance. The interceptor reads the auth token at each request, so a renewed token
     * is used without building a new client.
     */
    val service: DriveService = Retrofit.Builder()
        .baseUrl(PreferencesManager.getServer() + "/")
        .client(NetworkManager.client.newBuilder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder()
                .header(Const.HttpHeader.COOKIE, PreferencesManager.getAuthToken() ?: "").build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(DriveService::class.java)

    companion object {
        // Built on each call, so a server changed at sign-in is used at once.
        fun getInstance() = RestClient()
    }
}

/**
 * Gson fills nodeId from the reply; it stays null when the field is absent.
 */
data class FolderCreationStatus(val nodeId: String?)

data class SaveOperationResult(val success: Boolean)
