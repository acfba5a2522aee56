/*
 * Turns server replies from the HTTP and websocket layers into local state, then tells the
 * registered NetworkUtilsInterface listeners about the change. Most handlers follow the same
 * order: read the JSON, write it through RealmManager or PreferencesManager, then loop over
 * LISTENERS, so any listener that reads storage sees the new data. WSManager.requestList and
 * WSManager.requestedACLsSinceLastConnection are shared with the socket layer and updated here for
 * paging and permission bookkeeping. Auth failures are retried on a private IO coroutine scope, so
 * their result callbacks arrive later on a background thread. Handlers that open a Realm instance
 * close it before returning.
 */
package com.jalretia.drive.Managers.Network

import android.util.Log
import com.jalretia.drive.Managers.FileManager
import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Managers.WSManager
import com.jalretia.drive.Models.Objects.Offset
import com.jalretia.drive.Utils.Enums
import com.jalretia.drive.Utils.Utils
import com.jalretia.drive.Utils.ZxAuthProvider
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object NetworkUtils {
    private const val TAG = "NetworkUtils"
    /**
     * Copy-on-write, so each notification loop walks a snapshot: a listener that removes itself
     * inside a callback doesn't break the loop, and a listener added mid-loop first hears the next
     * event.
     */
    private val LISTENERS = CopyOnWriteArrayList<NetworkUtilsInterface>()

    fun addListener(listener: NetworkUtilsInterface) {
        // The contains check keeps a listener from being registered twice, so it never gets the
        // same event more than once.
        if (LISTENERS.contains(listener).not()) {
            LISTENERS.add(listener)
        }
    }

    fun removeListener(listener: NetworkUtilsInterface) {
        if (LISTENERS.contains(listener)) {
            LISTENERS.remove(listener)
        }
    }

    /**
     * Saves the display name only when the reply's account name equals the stored email, so a
     * reply for another account can't overwrite it. A missing body becomes "{}", which has no
     * keys, so nothing is saved. Parse errors are logged, not thrown.
     */
    fun manageGetAccountInfoResponse(response: Response) {
        val responseData = response.body?.string() ?: "{}"
        try {
            val responseDataJson = JSONObject(responseData)
            if (responseDataJson.has("Body")) {
                val bodyObject = responseDataJson.getJSONObject("Body")
                if (bodyObject.has("GetAccountInfoResponse")) {
                    val getAccountInfoResponse = bodyObject.getJSONObject("GetAccountInfoResponse")
                    if (getAccountInfoResponse.has("name")) {
                        val email = getAccountInfoResponse.getString("name")
                        if (email == PreferencesManager.getEmail()) {
                            if (getAccountInfoResponse.has("_attrs")) {
                                val attrs = getAccountInfoResponse.getJSONObject("_attrs")
                                if (attrs.has("displayName")) {
                                    val name = attrs.getString("displayName")
                                    // A JSON null read with getString comes back as the text
                                    // "null"; skipping it keeps that text from being saved as the
                                    // name.
                                    if (name != "null") {
                                        PreferencesManager.setName(name)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            Log.e(TAG, "Cannot convert JSON: ${e.message}")
        } catch (e: Exception) {
            Log.e(TAG, "Error: ${e.message}")
        }
    }

    /**
     * Follows Body.Fault.Detail.Error.Code. An auth-required or auth-expired code starts a session
     * renewal and returns at once, with successCode or failureCode run later on an IO thread. Any
     * other code, or a missing key on the path, runs failureCode right away on the caller's
     * thread. The body is read here, so the caller can't read it again.
     */
    fun manageServerResponseError(response: Response, successCode: () -> Unit, failureCode: () -> Unit) {
        val responseData = response.body?.string() ?: "{}"
        val responseDataJson = JSONObject(responseData)
        if (responseDataJson.has("Body")) {
            val bodyObject = responseDataJson.getJSONObject("Body")
            if (bodyObject.has("Fault")) {
                val fault = bodyObject.getJSONObject("Fault")
                if (fault.has("Detail")) {
                    val detail = fault.getJSONObject("Detail")
                    if (detail.has("Error")) {
                        val error = detail.getJSONObject("Error")
                        if (error.has("Code")) {
                            when (error.getString("Code")) {
                                Enums.ZimbraErrorCodes.AUTH_REQUIRED.value, Enums.ZimbraErrorCodes.AUTH_EXPIRED.value -> {
                                    coroutineScope.launch {
                                        handleAuthError(successCode, failureCode)
                                    }
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }
        failureCode()
    }

    /**
     * Renews the session, then runs successCode, or failureCode when it can't be renewed.
     */
    private suspend fun handleAuthError(successCode: () -> Unit, failureCode: () -> Unit) {
        if (ZxAuthProvider.manageSessionUpdate().succeeded) successCode() else failureCode()
    }

    /**
     * Stores every root. The root named "ROOT" also provides the owner id, which is saved as the
     * user UUID. An item list is then requested only if the socket is connected.
     */
    fun manageListRootsResponse(response: JSONObject) {
        val items: JSONArray = response.getJSONArray("roots")
        for (i in 0 until items.length()) {
            val item: JSONObject = items.get(i) as JSONObject
            RealmManager.createOrUpdateItem(item)
            val name = item.getString("name")
            if (name == "ROOT") {
                val userUUID = item.getString(("ownerId"))
                PreferencesManager.setUserUUID(userUUID)
            }
        }
        if (WSManager.isConnected()) {
            WSManager.getItemList(null, null, null, null)
        }
    }

    fun manageCapabilities(response: JSONObject) {
        PreferencesManager.setMaxFileSize(response.getLong("maxFileSize"))
        PreferencesManager.setSharePublicLinkEnabled(response.getBoolean("sharePublicLinkEnabled"))
    }

    fun manageAPIVersion(response: JSONObject) {
        PreferencesManager.setAPISupported(response.getInt("version"))
    }

    /**
     * Removes any pending ACL request for the node, then either purges a permanently deleted node
     * or stores and enriches an updated one. Both paths share the Realm instance opened here,
     * which is closed at the end.
     */
    fun manageNodeBaseDetails(response: JSONObject) {
        val nodeId = response.getString("nodeId")
        val realm = RealmManager.getRealmInstance()
        WSManager.requestedACLsSinceLastConnection.removeAll { it.nodeID == nodeId }
        // Only whether the key exists counts, not its value.
        if (response.has("deletedPermanently")) {
            val item = RealmManager.getItem(nodeId, realm)
            // Cached copies are looked for only when the node is a file already known locally, and
            // listeners hear of the deletion only in that case. The Realm row is deleted either
            // way.
            if (item != null && item.nodeType == "file") {
                // Downloaded copies are named "<name without extension>_<suffix>"
                val filesInTempFolder = File(Utils.getDownloadDirPath()).listFiles()
                val filesToDelete: MutableList<File> = ArrayList()
                if (filesInTempFolder != null) {
                    for (file in filesInTempFolder) {
                        if (item.fileNameMatches(file.name)) {
                            filesToDelete.add(file)
                        }
                    }
                    if (filesToDelete.isNotEmpty()) {
                        // Every matching file is deleted.
                        filesToDelete.forEach { it.delete() }
                    }
                }
                for (listener in LISTENERS) {
                    listener.itemDeletedPermanently(nodeId)
                }
            }
            RealmManager.deleteItem(nodeId)
        } else {

            // Stored first, so the owner and editor lookups below and FileManager.updateOffline
            // see the current record.
            RealmManager.createOrUpdateItem(response)
            if (response.has("ownerId")) {
                //Get owner information
                val ownerId = response.getString("ownerId")
                val ownerUser = RealmManager.getUser(ownerId, realm)
                // A user is fetched only when known but incomplete. An unknown owner (null) is not
                // requested here, unlike in manageGetSharedList.
                if (ownerUser != null && !ownerUser.isComplete())
                    WSManager.getUser(arrayOf(ownerUser.uuid))
            }

            if (response.has("lastUpdateEditorId")) {
                //Get last updater information
                val lastUpdaterId = response.getString("lastUpdateEditorId")
                val lastUpdateUser = RealmManager.getUser(lastUpdaterId, realm)
                if (lastUpdateUser != null && !lastUpdateUser.isComplete())
                    WSManager.getUser(arrayOf(lastUpdateUser.uuid))
            }

            // Paging bookkeeping: the reply count for the request goes up by one, and its offset
            // becomes this node's (lastUpdate, name, nodeId). For example, a node with lastUpdate
            // 0 absent gives Offset(0, name, id). Nothing happens if requestId isn't in
            // requestList.
            if (response.has("requestId")){
                val request = WSManager.requestList[response.getString("requestId")]
                if (request != null){
                    WSManager.requestList[response.getString("requestId")]?.numberOfResponses = WSManager.requestList[response.getString("requestId")]?.numberOfResponses?.plus(1)
                }
                WSManager.requestList[response.getString("requestId")]?.offset = Offset(response.optLong("lastUpdate"), response.optString("name", ""), response.optString("nodeId", ""))
            }

            FileManager.updateOffline(nodeId)

            for (listener in LISTENERS){
                listener.nodeBaseDetailsResponse(nodeId)
            }
        }
        RealmManager.closeRealmInstance(realm)
    }

    /**
     * Same store, offline refresh and notify order as the base-details path, but without owner
     * lookups or paging.
     */
    fun manageNodeDetails(response: JSONObject){
        val nodeId = response.getString("nodeId")
        RealmManager.createOrUpdateItem(response)
        FileManager.updateOffline(nodeId)
        for (listener in LISTENERS) {
            listener.nodeDetailsResponse(nodeId)
        }
    }

    fun manageNodeDeletedOrRestored(response: JSONObject, deleted: Boolean) {
        val nodeId = response.getString("nodeId")

        // The deleted flag picks mark or unmark. A reply with success false changes nothing here.
        if (response.getBoolean("success")){
            RealmManager.markUnmarkItemForDeletion(nodeId, deleted)
        }
    }

    fun manageNodeDeletedOrRestoredError(deleted: Boolean, nodeId: String, errorMessage: String?){
        val realm = RealmManager.getRealmInstance()
        val item = RealmManager.getItem(nodeId, realm)
        // For example, deleted=true, item "a.txt" and message "busy" give "Cannot delete a.txt.
        // busy". An unknown node gives "Cannot delete . busy", and a null message shows as "null".
        val error = if (deleted){
            "Cannot delete ${item?.name ?: ""}. $errorMessage"
        }else{
            "Cannot restore ${item?.name ?: ""}. $errorMessage"
        }

        for (listener in LISTENERS) {
            listener.showErrorSnackbar(error)
        }
        RealmManager.closeRealmInstance(realm)
    }

    fun manageNodeDeletedPerm(response: JSONObject) {
    }

    fun manageNewFolderCreated(success: Boolean, error: String?) {
        for (listener in LISTENERS) {
            listener.nodeFolderCreation(success, error)
        }
    }

    fun manageDetailsUser(response: JSONObject) {
        // The user is stored before listeners get the uuid, so they can load it.
        RealmManager.createOrUpdateUser(response)
        val uuid = response.getString("userId")
        for (listener in LISTENERS) {
            listener.userDetailsResponse(uuid)
        }
    }

    fun manageItemListRequested(requestID: String? = null, folderID: String?) {
        // The folder id goes to Utils.manageDeletePermanentlyFiles with a null query; the search
        // handler below passes the query and a null folder instead.
        Utils.manageDeletePermanentlyFiles(null, folderID)
        for (listener in LISTENERS) {
            listener.itemListRequestResponseEnd(requestID)
        }
    }

    fun manageSearchRequested(requestID: String? = null, query: String?, success: Boolean, error: String?) {
        Utils.manageDeletePermanentlyFiles(query, null)
        for (listener in LISTENERS) {
            listener.searchRequestResponseEnd(requestID, query, success, error)
        }
    }

    fun manageUpdateRequestID(oldRequestID: String, newRequestID: String) {
        for (listener in LISTENERS) {
            listener.updateRequestID(oldRequestID, newRequestID)
        }
    }

    fun manageUpsertShareRequest(nodeID: String) {
        for (listener in LISTENERS) {
            listener.upsertShareRequestResponse(nodeID)
        }
    }

    fun manageSocketConnected() {
        for (listener in LISTENERS) {
            listener.onSocketConnected()
        }
    }

    fun manageSocketDisconnected() {
        for (listener in LISTENERS) {
            listener.onSocketDisconnected()
        }
    }

    fun manageFirstSetupFinish() {
        // The flag is cleared before listeners run, so any of them that reads it already sees
        // false.
        PreferencesManager.setFirstSetup(false)
        for (listener in LISTENERS) {
            listener.firstSetupFinish()
        }
    }

    fun manageSharedListRequestEnd(nodeID: String, lastUpdateRequest: Long) {
        // The request's timestamp is passed to RealmManager's share cleanup for the node before
        // listeners are told the list ended.
        RealmManager.deleteOldNodeShared(nodeID, lastUpdateRequest)
        for (listener in LISTENERS) {
            listener.onSharedListRequestEnd(nodeID)
        }
    }

    fun manageNodesCopiedMoved(success: Boolean, move:Boolean, error: String?) {
        for (listener in LISTENERS) {
            listener.nodesCopiedMoved(success, move, error)
        }
    }

    fun manageNameDescriptionChanged(success: Boolean, error: String?) {
        for (listener in LISTENERS) {
            listener.nodeNameDescriptionNameChanged(success, error)
        }
    }

    fun manageGetSharedList(response: JSONObject) {
        // The target user is fetched when unknown or incomplete. The Realm instance is closed
        // before the share is stored.
        if (response.has("target")) {
            val realm = RealmManager.getRealmInstance()
            val target = response.getString("target")
            val userTarget = RealmManager.getUser(target, realm)
            if (userTarget == null || !userTarget.isComplete())
                WSManager.getUser(arrayOf(response.getString("target")))
            RealmManager.closeRealmInstance(realm)
        }
        RealmManager.createOrUpdateNodeShare(response)
    }

    fun manageRevokeShared(nodeID: String, userID: String?) {
        for (listener in LISTENERS) {
            // Listeners get the key "<nodeID>_<userID>", for example "n1_u2". A null userID gives
            // "n1_null".
            listener.revokeShareResponse("${nodeID}_$userID")
        }
    }

    fun managePreviewNotAvailable(nodeID: String) {
        for (listener in LISTENERS) {
            listener.previewNotAvailable(nodeID)
        }
    }

    fun manageGetSharedLInk(response: JSONObject) {
        // The link is stored before listeners get the node id, so they read the new link.
        RealmManager.createOrUpdateItemShareLink(response)
        val nodeID = response.getString("nodeId")
        for (listener in LISTENERS) {
            listener.getItemShareLinkResponse(nodeID)
        }
    }

    fun manageCreateSharedLInk(response: JSONObject) {
        RealmManager.createOrUpdateItemShareLink(response)
        val nodeID = response.getString("nodeId")
        for (listener in LISTENERS) {
            listener.createItemShareLinkResponse(nodeID)
        }
    }

    fun manageDeleteSharedLInk(nodeID: String) {
        RealmManager.deleteItemSharesLinkForNode(nodeID)
        for (listener in LISTENERS) {
            listener.deleteItemShareLinkResponse(nodeID)
        }
    }

    /**
     * Wraps the caller's callback. On a successful reply the quota is parsed and saved before the
     * response is passed on. The body has already been read by then, so the forwarded callback
     * can't read it again. Failures are passed on unchanged.
     */
    fun updateDriveQuota(callback: Callback) {
        NetworkManager.zimbraGetInfo(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(call, e)
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    readGetInfoResponse(response.body?.string() ?: "{}")
                }
                callback.onResponse(call, response)
            }
        })
    }

    /**
     * Applies the node's numeric acl to every pending ACL entry that involves the request's
     * applicationNode. For example, with node A and entries {node A} and {node B, parent A},
     * A.itemACL and B.parentACL both get the value. An unknown requestId or a missing
     * applicationNode does nothing.
     */
    fun manageGetNodeRights(response: JSONObject) {
        val requestId = response.getString("requestId")
        if (WSManager.requestList[requestId]?.applicationNode != null){
            val applicationNode = WSManager.requestList[requestId]?.applicationNode!!
            val permissions = response.getInt("acl")
            val permissionsRequest = WSManager.requestedACLsSinceLastConnection.filter { it.nodeID == applicationNode || it.parentNodeID == applicationNode}
            for (permission in permissionsRequest){
                if (permission.nodeID == applicationNode){
                    permission.itemACL = permissions
                }else{
                    permission.parentACL = permissions
                }
            }

            for (listener in LISTENERS) {
                listener.onNodeRights(applicationNode, permissions)
            }
        }
    }

    fun readGetInfoResponse(responseData: String) {
        val responseDataJson = JSONObject(responseData)
        // The total quota arrives as a string attribute and is converted with toLong. The used
        // quota is read as a number. A missing key throws JSONException out of this method.
        val totalQuota = responseDataJson.getJSONObject("Body").getJSONObject("GetInfoResponse")
            .getJSONObject("attrs").getJSONObject("_attrs").getString("zimbraMailQuota").toLong()
        val usedQuota =
            responseDataJson.getJSONObject("Body").getJSONObject("GetInfoResponse").getLong("used")
        PreferencesManager.setDriveTotalQuota(totalQuota)
        PreferencesManager.setDriveUsedQuota(usedQuota)
        Log.e("Utils", "Total quota: $totalQuota")
        Log.e("Utils", "Used quota: $usedQuota")
    }

    /**
     * Process-wide scope for session renewals. The IO dispatcher suits the blocking renewal, and
     * SupervisorJob stops one failed renewal from cancelling later ones.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
}
