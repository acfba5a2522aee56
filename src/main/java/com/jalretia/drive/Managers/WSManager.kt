/*
 * Keeps one OkHttp WebSocket open to the drive server, turns app actions into typed JSON requests,
 * and passes server replies to NetworkUtils handlers. Every outgoing request goes through
 * sendWSRequest, which tags it with a random requestId and records a WSRequestData entry in
 * requestList. Replies carry that id, and an ErrorResponse or ResponseEnd message removes the
 * entry and fires the matching success or error handler. When a full page came back, ListRequest
 * and SearchRequest are sent again for the next page. The webSocket field is set only once the
 * server accepts the handshake, so isConnected reports an open session, not a pending one.
 * connectSocket raises needToBeConnected; failures after initial setup, other than an unauthorized
 * handshake, retry through manageSocketConnection no sooner than ten seconds after the last
 * attempt; and disconnectSocket lowers the flag so waiting retries give up.
 */
package com.jalretia.drive.Managers

import android.util.Log

import com.jalretia.drive.Application.DriveApplication
import com.jalretia.drive.Managers.Network.NetworkManager
import com.jalretia.drive.Managers.Network.NetworkUtils
import com.jalretia.drive.Models.Objects.ACLRequest
import com.jalretia.drive.Models.Objects.Offset
import com.jalretia.drive.Models.Objects.WSRequestData
import com.jalretia.drive.Models.Realm.ItemShareLink
import com.jalretia.drive.R
import com.jalretia.drive.Utils.AuthUtils
import com.jalretia.drive.Utils.Const
import com.jalretia.drive.Utils.Enums
import com.jalretia.drive.Utils.ZxAuthProvider

import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

import org.json.JSONArray
import org.json.JSONObject

object WSManager {
    const val TAG = "WSManager"

    /**
     * Assigned in onOpen and reset to null by disconnectSocket, onFailure and onClosing, so a
     * non-null value means the handshake has completed and no close has been seen since.
     */
    var webSocket: WebSocket? = null

    /**
     * Gates reconnection: manageSocketConnection schedules a retry, and that retry connects, only
     * while this is true.
     */
    var needToBeConnected = false

    // Read and written from the socket's thread and from the threads that send requests.
    val requestList = ConcurrentHashMap<String, WSRequestData>()
    /**
     * Both lists are cleared on every disconnect, close or failure, so a new session starts with
     * them empty.
     */
    val requestedTabsSinceLastConnection = ArrayList<Int>()
    var requestedACLsSinceLastConnection = ArrayList<ACLRequest>()

    private val coroutineScope =
            CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Time of the last connectSocket call. It is the base of the ten-second retry delay and the
     * fallback date for SharedWithRequest completions.
     */
    private var lastConnectionTimestamp = 0L

    /**
     * Set each time a session opens.
     */
    var connectionDate: Long = 0

    /**
     * Marks the socket as wanted and starts a handshake. The listener stores the socket in onOpen,
     * so webSocket stays null until the server accepts.
     */
    fun connectSocket() {
        needToBeConnected = true
        // Recorded even when no new socket is opened, so the retry delay counts from this call.
        lastConnectionTimestamp = System.currentTimeMillis()
        val request = Request.Builder().url(PreferencesManager.getServer() + "/zx/ws-drive")
                .header("Cookie", PreferencesManager.getAuthToken() ?: "").build()
        if (webSocket == null) {
            NetworkManager.client.newWebSocket(
                    request, webSocketListenerDrive
            )
        }
    }

    /**
     * Lowers needToBeConnected before closing, so a retry timer already waiting, or a failure
     * callback caused by this close, does not reconnect.
     */
    fun disconnectSocket() {
        needToBeConnected = false
        // Code 1000 is the WebSocket normal-closure status. The cancel that follows releases the
        // connection at once instead of waiting for the server to answer the close.
        webSocket?.close(1000, DriveApplication.getDriveContext().getString(R.string.close_connection))
        webSocket?.cancel()
        webSocket = null
        requestedTabsSinceLastConnection.clear()
        requestedACLsSinceLastConnection.clear()
    }

    fun manageSocketConnection() {
        // Remaining time until ten seconds have passed since the last connectSocket. For example,
        // a last attempt at 100000 ms with now at 103500 ms gives 6500 ms; now at 112000 ms gives
        // -2000, which is scheduled as 0, so the retry runs immediately.
        val waitingTime = (lastConnectionTimestamp + 10000) - System.currentTimeMillis()
        if (needToBeConnected) {
            Log.e(TAG, "CONNECTION RETRY...")
            // Non-daemon timer, so its thread keeps running until the task cancels it.
            val timer = Timer("WSWaiting", false)
            val timerTask = object : TimerTask() {
                override fun run() {
                    // Checked again because disconnectSocket may have run during the wait.
                    if (needToBeConnected) {
                        connectSocket()
                    }
                    // Each retry has its own timer, whose thread ends once the retry has run.
                    timer.cancel()
                }
            }
            timer.schedule(timerTask, if (waitingTime <= 0) 0 else waitingTime)
        }
    }

    /**
     * One listener serves every connection; OkHttp calls it on a background thread, not the main
     * thread.
     */
    private var webSocketListenerDrive: WebSocketListener = object : WebSocketListener() {

        override fun onOpen(webSocket: WebSocket, response: Response) {
            Log.e(TAG, "onOpen")
            AuthUtils.manageInitialSetup()

            // Storing the socket here, not in connectSocket, is what makes isConnected true only
            // after the handshake.
            this@WSManager.webSocket = webSocket
            connectionDate = System.currentTimeMillis()

            // On first setup, four searches prefetch one page each of the shared-by-me,
            // shared-with-me, starred and trash lists before first setup is marked finished.
            if (PreferencesManager.isFirstSetup()) {
                // PREFETCH
                searchRequest(Enums.FragmentType.SHARED_BY_ME.query!!, Const.ITEM_LIST_LIMIT, null)
                searchRequest(Enums.FragmentType.SHARED_WITH_ME.query!!, Const.ITEM_LIST_LIMIT, null)
                searchRequest(Enums.FragmentType.STARRED.query!!, Const.ITEM_LIST_LIMIT, null)
                searchRequest(Enums.FragmentType.TRASH.query!!, Const.ITEM_LIST_LIMIT, null)
                NetworkUtils.manageFirstSetupFinish()
            }

            FileManager.askOfflineFiles()

            val realmInstance = RealmManager.getRealmInstance()
            // The refresh is skipped while a write transaction is open on the instance; the
            // instance is closed either way.
            if (!realmInstance.isInTransaction) {
                realmInstance.refresh()
            }
            RealmManager.closeRealmInstance(realmInstance)
            NetworkUtils.manageSocketConnected()
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            Log.e(TAG, "MESSAGE RECEIVED: $text")

            // JSONObject throws on text that is not a JSON object, and a reply without a type
            // makes get throw, both before any dispatch.
            val json = JSONObject(text)

            // Types not listed here are ignored. Data replies go straight to NetworkUtils, while
            // only ErrorResponse and ResponseEnd touch requestList.
            when (json.get("type")) {
                "ApiVersion" -> NetworkUtils.manageAPIVersion(json)
                "ListRootsResponse" -> NetworkUtils.manageListRootsResponse(json)
                "UserCapabilities" -> NetworkUtils.manageCapabilities(json)
                "NodeBaseDetailsResponse" -> NetworkUtils.manageNodeBaseDetails(json)
                "NodeDetailsResponse" -> NetworkUtils.manageNodeDetails(json)
                "MarkForDeletionResponse" -> NetworkUtils.manageNodeDeletedOrRestored(json, true)
                "UnMarkForDeletionResponse" -> NetworkUtils.manageNodeDeletedOrRestored(json, false)
                "DeleteResponse" -> NetworkUtils.manageNodeDeletedPerm(json)
                "GetLinkResponse" -> NetworkUtils.manageGetSharedLInk(json)
                "UpsertLinkResponse" -> NetworkUtils.manageCreateSharedLInk(json)
                "SharedWithResponse" -> NetworkUtils.manageGetSharedList(json)
                "UserDetailsResponse" -> NetworkUtils.manageDetailsUser(json)
                "GetACLResponse" -> NetworkUtils.manageGetNodeRights(json)
                "ErrorResponse" -> {
                    removeRequestForError(json)
                }
                "ResponseEnd" -> {
                    // ResponseEnd closes a request: its entry is removed and its completion
                    // handler runs, which may send the next page.
                    val requestId = json.getString("requestId")
                    removeRequestFromQueue(requestId)
                }
            }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            // Binary frames are only logged as hex.
            Log.e(TAG, "MESSAGE: " + bytes.hex())
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            Log.e(TAG, "ERROR! DISCONNECTING!")
            webSocket.close(1000, DriveApplication.getDriveContext().getString(R.string.close_connection))
            // Clearing the field and the per-session lists mirrors disconnectSocket but leaves
            // needToBeConnected as it was, so the retry below can still reconnect.
            this@WSManager.webSocket = null
            requestedTabsSinceLastConnection.clear()
            requestedACLsSinceLastConnection.clear()
            NetworkUtils.manageSocketDisconnected()
            // Before the first setup has finished, a failure is reported as a login error and no
            // retry is scheduled.
            if (!PreferencesManager.getInitialSetupDone()) {
                val errorMessage = DriveApplication.context.getString(R.string.jalretia_drive_not_available)
                ZxAuthProvider.appLoginError(errorMessage)
            } else {
                // Trace of the cases: no response (a network error) retries; a successful response
                // retries; an error response retries unless its code equals UNAUTHORIZED, in which
                // case the session is renewed instead.
                if (response == null ||
                        response.isSuccessful ||
                        response.code != Enums.ResponseErrorCodes.UNAUTHORIZED.code
                ) {
                    manageSocketConnection()
                } else { //Session expired
                    ZxAuthProvider.tryToUpdateSession()
                }
            }
        }

        // Answers the server's close with a normal-closure code and releases the socket. Unlike
        // onFailure, no reconnection is scheduled here.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            webSocket.cancel()
            Log.e(TAG, "CLOSE: $code $reason")
            requestedTabsSinceLastConnection.clear()
            requestedACLsSinceLastConnection.clear()
            this@WSManager.webSocket = null
            NetworkUtils.manageSocketDisconnected()
        }

    }

    fun isConnected(): Boolean {
        return webSocket != null
    }

    /**
     * Gets the items list from backend
     *
     * @param folderID
     * @param orderBy
     * @param offset
     * @param limit
     */
    fun getItemList(folderID: String?, orderBy: Array<String>?, offset: Int?, limit: Int?): String? {
        val json = JSONObject()
        val realmInstance = RealmManager.getRealmInstance()
        // Falls back to the root node id stored in Realm. When neither id is available, the Realm
        // instance is closed and null is returned with nothing sent.
        json.put("nodeId", folderID ?: RealmManager.getRootNodeID(realmInstance) ?: return null.also { RealmManager.closeRealmInstance(realmInstance) })
        // Without an explicit order, the single column saved in preferences is used.
        json.put("orderBy", JSONArray(orderBy ?: arrayOf(PreferencesManager.getOrderListSelection())))
        json.put("offset", offset ?: 0)
        json.put("limit", limit ?: Const.ITEM_LIST_LIMIT)
        RealmManager.closeRealmInstance(realmInstance)
        // Returns the requestId, which removeRequestFromQueue hands to manageUpdateRequestID when
        // it chains the next page.
        return sendWSRequest(json, "ListRequest")
    }

    /**
     * Gets item details from backend
     *
     * @param nodeID
     */
    fun getItemDetails(nodeID: String) {
        val json = JSONObject()
        json.put("nodeId", nodeID)
        sendWSRequest(json, "NodeDetailsRequest")
    }

    /**
     * Gets the search request list from backend
     *
     * @param query
     * @param limit
     * @param offset
     */
    fun searchRequest(query: String, limit: Int?, offset: Offset?): String {
        val json = JSONObject()
        // The offset object carries the last item's name, lastUpdate and nodeId so the server can
        // continue after that item; sendWSRequest keeps it on the request entry.
        offset?.let {
            val offsetJson = JSONObject()
            offsetJson.put("name", it.name)
            offsetJson.put("lastUpdate", it.lastUpdate)
            offsetJson.put("nodeId", it.nodeId)
            json.put("offset", offsetJson)
        }
        json.put("limit", limit ?: Const.ITEM_LIST_LIMIT)
        json.put("query", query)
        return sendWSRequest(json, "SearchRequest")
    }

    /**
     * Creates a new folder on backend
     *
     * @param parentNodeID
     * @param name
     */
    fun createNewFolder(parentNodeID: String?, name: String) {
        val json = JSONObject()
        val realmInstance = RealmManager.getRealmInstance()
        // Same root fallback as getItemList: with no parent and no root id, the instance is closed
        // and the function returns without sending.
        json.put("parentNodeId", parentNodeID
                ?: RealmManager.getRootNodeID(realmInstance) ?: return RealmManager.closeRealmInstance(realmInstance))
        json.put("name", name)
        RealmManager.closeRealmInstance(realmInstance)
        sendWSRequest(json, "CreateFolderRequest")
    }

    /**
     * Deletes an item on backend
     *
     * @param nodes
     */
    fun deleteItems(nodes: Array<String>) {
        val json = JSONObject()
        json.put("nodeIds", JSONArray(nodes))
        sendWSRequest(json, "MarkForDeletionRequest")
    }

    /**
     * Restores a deleted item on backend
     *
     * @param nodes
     */
    fun restoreItems(nodes: Array<String>) {
        val json = JSONObject()
        json.put("nodeIds", JSONArray(nodes))
        sendWSRequest(json, "UnMarkForDeletionRequest")
    }

    /**
     * Deletes definitely an item in trash on backend
     *
     * @param nodes
     */
    fun deleteItemsPermanently(nodes: Array<String>) {
        val json = JSONObject()
        json.put("nodeIds", JSONArray(nodes))
        sendWSRequest(json, "DeleteRequest")
    }

    /**
     * Adds/remove an item in starred items list on backend
     *
     * @param nodes
     * @param starValue
     */
    fun setStarredNodes(nodes: Array<String>, starValue: Boolean) {
        val json = JSONObject()
        json.put("nodeIds", JSONArray(nodes))
        json.put("star", starValue)
        sendWSRequest(json, "StarRequest")
    }

    /**
     * Changes an item description/name on backend
     *
     * @param node
     * @param name
     * @param description
     */
    fun changeNameOrDescription(node: String, name: String?, description: String?) {
        val json = JSONObject()
        json.put("nodeId", node)
        // Null or empty values are left out of the body, so only the non-empty fields are sent.
        if(!name.isNullOrEmpty()) {
            json.put("name", name)
        }
        if(!description.isNullOrEmpty()) {
            json.put("description", description)
        }
        sendWSRequest(json, "UpdateNodeInfoRequest")
    }

    /**
     * Moves or copy selected node in a folder in backend
     *
     * @param nodes
     * @param destinationNode
     * @param move
     */
    fun moveCopyNodeToFolder(nodes: Array<String>, destinationNode: String, move: Boolean) {
        val json = JSONObject()
        json.put("nodeIds", JSONArray(nodes))
        json.put("destinationNodeId", destinationNode)
        sendWSRequest(json, if (move) "MoveNodeRequest" else "CopyNodeRequest")
    }

    /**
     * Gets item share link from backend
     *
     * @param node
     */
    fun getItemShareLink(node: String) {
        val json = JSONObject()
        json.put("nodeId", node)
        sendWSRequest(json, "GetLinkRequest")
    }

    /**
     * Create item share link on backend
     *
     * @param itemShareLInk
     */
    fun createItemShareLink(itemShareLInk: ItemShareLink) {
        val json = JSONObject()
        json.put("nodeId", itemShareLInk.nodeID)
        json.put("password", itemShareLInk.password)
        json.put("public", itemShareLInk.publicAccess)
        // The password goes to the server in the body; sendWSRequest masks it only in the logged
        // copy.
        sendWSRequest(json, "UpsertLinkRequest")
    }

    /**
     * Removes item share link on backend
     *
     * @param node
     */
    fun removeLink(node: String) {
        val json = JSONObject()
        json.put("nodeId", node)
        sendWSRequest(json, "RemoveLinkRequest")
    }

    /**
     * Gets shared list of node on backend
     *
     * @param node
     */
    fun getSharesList(node: String) {
        val json = JSONObject()
        json.put("nodeId", node)
        sendWSRequest(json, "SharedWithRequest")
    }

    /**
     * Retrives user details from backend
     *
     * @param usersId
     */
    fun getUser(usersId: Array<String>) {
        val json = JSONObject()
        json.put("userIds", JSONArray(usersId))
        sendWSRequest(json, "UserDetailsRequest")
    }

    /**
     * Adds or changes share response on backend
     *
     * @param node
     * @param email
     * @param acl
     */
    fun addShareToNode(node: String, email: String, acl: Int) {
        val json = JSONObject()
        json.put("nodeId", node)
        // sendWSRequest also looks up this email to store the matching user's uuid on the request
        // entry.
        json.put("target", email)
        json.put("acl", acl)
        sendWSRequest(json, "UpsertShareRequest")
    }

    /**
     * Removes share response from node on backend
     *
     * @param node
     * @param email
     * @param acl
     */
    fun removeShareNode(node: String, email: String, acl: Int) {
        val json = JSONObject()
        json.put("nodeId", node)
        json.put("target", email)
        json.put("acl", acl)
        // On completion, the stored node id and user uuid are passed to manageRevokeShared.
        sendWSRequest(json, "RemoveShareRequest")
    }

    /**
     * Gets nodes rights on backed for current user
     *
     * @param nodeID
     */
    fun getNodeRights(nodeID : String) {
        val json = JSONObject()
        json.put("nodeId", nodeID)
        sendWSRequest(json, "GetACLRequest")
    }

    /**
     * Cleans the request list and manage the current request
     *
     * @param key
     */
    fun removeRequestFromQueue(key: String) {
        // All fields are read before the entry is removed, because the handlers below still need
        // them after the entry is gone.
        val requestType = requestList[key]?.requestType
        val applicationNode = requestList[key]?.applicationNode
        val applicationUser = requestList[key]?.applicationUser
        val responseCount = requestList[key]?.numberOfResponses
        val offsetNum = requestList[key]?.offsetNum
        val query = requestList[key]?.query
        val offset = requestList[key]?.offset
        val serverRequestDate = requestList[key]?.serverRequestDate
        requestList.remove(key)
        when (requestType) {
            "UpdateNodeInfoRequest" -> {
                NetworkUtils.manageNameDescriptionChanged(true, null)
            }
            "CreateFolderRequest" -> {
                NetworkUtils.manageNewFolderCreated(true, null)
            }
            "ListRequest" -> {
                //Send ListRequest again
                if (responseCount != null && responseCount == Const.ITEM_LIST_LIMIT && offsetNum != null) {
                    getItemList(applicationNode, null, offsetNum + responseCount, Const.ITEM_LIST_LIMIT)?.let {
                        NetworkUtils.manageUpdateRequestID(key, it)
                    }
                } else {
                    NetworkUtils.manageItemListRequested(key, applicationNode)
                }
            }
            "SearchRequest" -> {
                //Send SearchRequest again
                if (responseCount != null && responseCount == Const.ITEM_LIST_LIMIT) {
                    val reqID = searchRequest(query ?: "", Const.ITEM_LIST_LIMIT, offset)
                    NetworkUtils.manageUpdateRequestID(key, reqID)
                } else {
                    NetworkUtils.manageSearchRequested(key, query, true, null)
                }
            }
            "MoveNodeRequest", "CopyNodeRequest" -> {
                NetworkUtils.manageNodesCopiedMoved(true, requestType.equals("MoveNodeRequest"), null)
            }
            "RemoveLinkRequest" -> {
                // Reaching this branch means the entry existed, and its node id was stored with
                // optString, so it is a string, possibly empty.
                NetworkUtils.manageDeleteSharedLInk(applicationNode!!)
            }
            "UpsertShareRequest" -> {
                NetworkUtils.manageUpsertShareRequest(applicationNode ?: "")
            }
            "RemoveShareRequest" -> {
                NetworkUtils.manageRevokeShared(applicationNode!!, applicationUser)
            }
            "SharedWithRequest" -> {
                // Uses the time the request was sent, or the last connection time when that is
                // missing.
                NetworkUtils.manageSharedListRequestEnd(applicationNode ?: "", serverRequestDate
                ?: lastConnectionTimestamp)
            }
        }
    }

    /**
     * Cleans request list if a an error is raised by backend
     *
     * @param resp
     */
    fun removeRequestForError(resp: JSONObject) {
        // getString throws when the reply carries no requestId.
        val requestId = resp.getString("requestId")
        // An error for an id not in requestList is only printed. ListRequest and other unlisted
        // types are removed without calling a handler.
        requestList[requestId]?.let { request ->
            val requestType = request.requestType
            when (requestType) {
                "UpdateNodeInfoRequest" -> {
                    // Rename and folder errors pass the error code, while search and deletion
                    // errors pass the error message.
                    NetworkUtils.manageNameDescriptionChanged(false, resp.getJSONObject("error").getString("code"))
                }
                "CreateFolderRequest" -> {
                    NetworkUtils.manageNewFolderCreated(false, resp.getJSONObject("error").getString("code"))
                }
                "SearchRequest" -> {
                    NetworkUtils.manageSearchRequested(requestId, request.query, false, resp.getJSONObject("error").getString("message"))
                }
                "MoveNodeRequest", "CopyNodeRequest" -> {
                    NetworkUtils.manageNodesCopiedMoved(false, requestType.equals("MoveNodeRequest"), resp.getJSONObject("error").getString("code"))
                }
                "UnMarkForDeletionRequest" -> {
                    // The node id is read from the error reply itself and is empty when missing.
                    NetworkUtils.manageNodeDeletedOrRestoredError(false, resp.optString("nodeId", ""), resp.getJSONObject("error").getString("message"))
                }
                "MarkForDeletionRequest" -> {
                    NetworkUtils.manageNodeDeletedOrRestoredError(true, resp.optString("nodeId", ""), resp.getJSONObject("error").getString("message"))
                }
            }
            requestList.remove(requestId)
        } ?: System.out.print("request is not present on list. Skipping...")
    }

    /**
     * Send request to backend
     *
     * @param body
     * @param type
     */
    private fun sendWSRequest(body: JSONObject, type: String): String {
        val requestId = UUID.randomUUID().toString()
        val realmInstance = RealmManager.getRealmInstance()
        // Only share requests carry a target. The matching user's uuid is stored so completion
        // handlers know which user was affected; it is null when no user matches.
        val user = RealmManager.getUserByMail(body.optString("target", ""), realmInstance)
        body.put("type", type)
        body.put("requestId", requestId)
        // Search requests carry an offset object, kept on the entry as an Offset for the next
        // page; other requests store null. optInt reads the numeric list offset and gives 0 when
        // it is missing or is an object.
        body.optJSONObject("offset")?.let {
            // The response count starts at 0, and the send time is recorded for later handlers.
            requestList[requestId] = WSRequestData(type, body.optString("nodeId", ""),
                    user?.uuid, 0, body.optInt("offset", 0),
                    Offset(
                            it.optLong("lastUpdate", 0),
                            it.optString("name", ""),
                            it.optString("nodeId", "")
                    ), body.optString("query", ""),
                    System.currentTimeMillis())
        } ?: run {
            requestList[requestId] = WSRequestData(type, body.optString("nodeId", ""),
                    user?.uuid, 0, body.optInt("offset", 0),
                    null, body.optString("query", ""),
                    System.currentTimeMillis())
        }
        RealmManager.closeRealmInstance(realmInstance)
        // The share link password must not end up in the log
        val loggedBody = JSONObject(body.toString())
        if (loggedBody.has("password")) loggedBody.put("password", "***")
        Log.e(TAG, "REQUEST SENDED: $loggedBody")
        // The entry is recorded before sending so that even a fast reply finds it. While webSocket
        // is null, the safe call sends nothing and the id is still returned.
        webSocket?.send(body.toString())
        return requestId
    }
}
