// Stand-in: the drive WebSocket of the stand-in that replaces the drive server, one listener per socket.
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Answers the client's JSON frames. Every request ends with exactly one closing frame: ResponseEnd
 * when it succeeded, or ErrorResponse when it failed (the client drops the request on an
 * ErrorResponse, so no ResponseEnd follows it). A request over several nodes stops at the first
 * node that fails; the nodes before it are changed and answered.
 */
class WsSession(private val server: DriveServer, private val user: User) : WebSocketListener() {
    private val store = server.store
    /** The node of a nodeIds request being handled, named in the ErrorResponse when it fails. */
    private var currentNode: String? = null

    companion object {
        const val TAG = "WsSession"
        private val GSON = GsonBuilder().disableHtmlEscaping().create()

        /** A frame: type, then requestId when there is one, then the body's fields. */
        fun frame(type: String, requestId: String?, body: JsonObject? = null): JsonObject {
            val frame = jsonOf("type" to type, "requestId" to requestId)
            body?.entrySet()?.forEach { (key, value) -> if (key != "type") frame.add(key, value) }
            return frame
        }

        fun send(socket: WebSocket, frames: List<JsonObject>) {
            frames.forEach { socket.send(GSON.toJson(it)) }
        }
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        val frames = synchronized(store.lock) {
            server.register(user.id, webSocket)
            val root = store.nodeJson(store.nodes.getValue(user.rootId), user)
            listOf(
                jsonOf("type" to "ApiVersion", "version" to 1),
                jsonOf("type" to "UserCapabilities", "maxFileSize" to user.maxFileSize, "sharePublicLinkEnabled" to true),
                jsonOf("type" to "ListRootsResponse", "roots" to listOf(root))
            )
        }
        send(webSocket, frames)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val request = try {
            JsonParser.parseString(text).asJsonObject
        } catch (e: Exception) {
            send(webSocket, listOf(frame("ErrorResponse", null, jsonOf(
                "error" to jsonOf("code" to "BAD_REQUEST", "message" to "Frames are JSON objects")))))
            return
        }
        val requestId = request.str("requestId")
        val out = ArrayList<JsonObject>()
        synchronized(store.lock) {
            currentNode = request.str("nodeId")
            try {
                handle(request.str("type") ?: "", request, requestId, out)
                out.add(frame("ResponseEnd", requestId))
            } catch (e: DriveError) {
                out.add(errorFrame(requestId, e.code, e.message, currentNode))
            } catch (e: RuntimeException) {
                out.add(errorFrame(requestId, "BAD_REQUEST", e.toString(), currentNode))
            }
        }
        send(webSocket, out)
    }

    private fun errorFrame(requestId: String?, code: String, message: String?, nodeId: String?): JsonObject =
        frame("ErrorResponse", requestId, jsonOf(
            "error" to jsonOf("code" to code, "message" to (message ?: code)),
            "nodeId" to nodeId
        ))

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(1000, null)
        synchronized(store.lock) { server.unregister(webSocket) }
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        synchronized(store.lock) { server.unregister(webSocket) }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        synchronized(store.lock) { server.unregister(webSocket) }
    }

    private fun handle(type: String, request: JsonObject, requestId: String?, out: MutableList<JsonObject>) {
        val nodeId = request.str("nodeId")
        fun node(node: Node, type: String = "NodeBaseDetailsResponse") =
            out.add(frame(type, requestId, store.nodeJson(node, user)))
        fun forEachNode(action: (String) -> Unit) = request.strings("nodeIds").forEach {
            currentNode = it
            action(it)
        }

        when (type) {
            "ListRequest" -> {
                val order = request.strings("orderBy").firstOrNull()
                val offset = request.get("offset")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
                val limit = request.get("limit")?.asInt ?: 100
                store.list(user, nodeId, order, offset, limit).forEach { node(it) }
            }
            "SearchRequest" -> {
                val cursor = request.get("offset")?.takeIf { it.isJsonObject }?.asJsonObject
                val limit = request.get("limit")?.asInt ?: 100
                store.search(user, request.str("query") ?: "", limit, cursor?.str("name"), cursor?.str("nodeId"))
                    .forEach { node(it) }
            }
            "NodeDetailsRequest" -> {
                val found = nodeId?.let { store.node(it) }
                if (found == null) {
                    // Unknown or removed for good: the client drops its copy on deletedPermanently.
                    out.add(frame("NodeBaseDetailsResponse", requestId,
                        jsonOf("nodeId" to nodeId, "deletedPermanently" to true)))
                } else {
                    node(store.find(user, nodeId, Acl.VIEW), "NodeDetailsResponse")
                }
            }
            "CreateFolderRequest" -> node(store.createFolder(user, request.str("parentNodeId"), request.str("name")))
            "MarkForDeletionRequest", "UnMarkForDeletionRequest" -> {
                val trash = type == "MarkForDeletionRequest"
                val reply = type.removeSuffix("Request") + "Response"
                forEachNode { id ->
                    store.setTrashed(user, id, trash)
                    out.add(frame(reply, requestId, jsonOf("nodeId" to id, "success" to true)))
                }
            }
            "DeleteRequest" -> forEachNode { id ->
                for (removed in store.deleteForever(user, id)) {
                    out.add(frame("NodeBaseDetailsResponse", requestId,
                        jsonOf("nodeId" to removed, "deletedPermanently" to true)))
                }
                out.add(frame("DeleteResponse", requestId, jsonOf("nodeId" to id, "success" to true)))
            }
            "StarRequest" -> {
                val star = request.get("star")?.asBoolean ?: true
                forEachNode { node(store.setStar(user, it, star)) }
            }
            "UpdateNodeInfoRequest" ->
                node(store.updateInfo(user, nodeId, request.str("name"), request.str("description")))
            "MoveNodeRequest" -> forEachNode { node(store.move(user, it, request.str("destinationNodeId"))) }
            "CopyNodeRequest" -> forEachNode { node(store.copy(user, it, request.str("destinationNodeId"))) }
            "GetLinkRequest" -> store.getLink(user, nodeId)?.let {
                out.add(frame("GetLinkResponse", requestId, store.linkJson(it)))
            }
            "UpsertLinkRequest" -> {
                val public = request.get("public")?.takeIf { !it.isJsonNull }?.asBoolean
                val link = store.upsertLink(user, nodeId, public, request.str("password"))
                out.add(frame("UpsertLinkResponse", requestId, store.linkJson(link)))
                node(store.nodes.getValue(link.nodeId))
            }
            "RemoveLinkRequest" -> node(store.removeLink(user, nodeId))
            "SharedWithRequest" -> store.sharedWith(user, nodeId).forEach {
                out.add(frame("SharedWithResponse", requestId, it))
            }
            "GetACLRequest" -> {
                val found = store.find(user, nodeId, Acl.NONE)
                out.add(frame("GetACLResponse", requestId, jsonOf("acl" to store.acl(user, found))))
            }
            "UserDetailsRequest" -> request.strings("userIds").mapNotNull { store.users[it] }.forEach {
                out.add(frame("UserDetailsResponse", requestId, jsonOf(
                    "userId" to it.id, "name" to it.email, "displayName" to it.displayName, "thumbnail" to "")))
            }
            "UpsertShareRequest" -> {
                val acl = request.get("acl")?.asInt ?: Acl.VIEW
                val (shared, share) = store.upsertShare(user, nodeId, request.str("target"), acl)
                out.add(frame("SharedWithResponse", requestId, store.shareJson(share, shared)))
                node(shared)
            }
            "RemoveShareRequest" -> {
                val shared = store.removeShare(user, nodeId, request.str("target"))
                if (store.acl(user, shared) >= Acl.VIEW) node(shared)
            }
            else -> throw DriveError("UNKNOWN_REQUEST", "Unknown request type \"$type\"")
        }
    }
}
