// Stand-in: replaces the drive server (auth, SOAP-style JSON, drive REST and WebSocket) for local runs and tests.
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.util.Base64
import okhttp3.WebSocket
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * Start with `DriveServer().start()` (port 0 picks a free one), read [url], look at [store] between
 * requests (under `store.lock` while requests may run), and [shutdown] at the end.
 */
class DriveServer(seed: File? = null) {
    val store: Store = Store.fromSeed(seed?.readText() ?: defaultSeedText())
    val mockWebServer = MockWebServer()
    private val sockets = ArrayList<Pair<String, WebSocket>>()

    /** The base address, without a trailing slash. */
    val url: String get() = "http://127.0.0.1:${mockWebServer.port}"

    companion object {
        const val TAG = "DriveServer"
        private const val DRIVE = "/service/extension/drive"
        private val GSON = GsonBuilder().disableHtmlEscaping().create()

        /** stub.seed if set, else stubs/server/seed.json in the working folder or one above it, else the classpath. */
        fun defaultSeedText(): String {
            System.getProperty("stub.seed")?.let { return File(it).readText() }
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                val file = File(dir, "stubs/server/seed.json")
                if (file.isFile) return file.readText()
                dir = dir.parentFile
            }
            return DriveServer::class.java.getResource("/stubs/server/seed.json")?.readText()
                ?: error("No seed: set -Dstub.seed=/path/to/seed.json")
        }
    }

    fun start(port: Int = 0): DriveServer {
        mockWebServer.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = route(request)
        }
        mockWebServer.start(InetAddress.getByName("127.0.0.1"), port)
        synchronized(store.lock) { store.baseUrl = url }
        return this
    }

    fun shutdown() = mockWebServer.shutdown()

    internal fun register(userId: String, socket: WebSocket) {
        sockets.add(userId to socket)
    }

    internal fun unregister(socket: WebSocket) {
        sockets.removeAll { it.second === socket }
    }

    /** Sends the node, without requestId, to every open socket whose user can read it. */
    private fun push(node: Node) {
        for ((userId, socket) in sockets.toList()) {
            val user = store.users[userId] ?: continue
            if (store.acl(user, node) >= Acl.VIEW) {
                WsSession.send(socket, listOf(WsSession.frame("NodeBaseDetailsResponse", null, store.nodeJson(node, user))))
            }
        }
    }

    private fun route(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath ?: "/"
        return try {
            synchronized(store.lock) {
                when {
                    path.startsWith("/zx/auth/") -> auth(request, path.removePrefix("/zx/auth"))
                    path == "/zx/ws-drive" -> {
                        val user = store.sessionUser(request.getHeader("Cookie"))
                            ?: return json(401, jsonOf("code" to "service.AUTH_REQUIRED"))
                        MockResponse().withWebSocketUpgrade(WsSession(this, user))
                    }
                    path.startsWith("/service/soap") -> soap(request, path.removePrefix("/service/soap").trim('/'))
                    path.startsWith("$DRIVE/") && request.method == "POST" -> driveChange(request, path.removePrefix("$DRIVE/"))
                    path.startsWith("$DRIVE/") && request.method in listOf("GET", "HEAD") -> download(request, path.removePrefix("$DRIVE/"))
                    else -> restError(DriveError("NOT_FOUND", "No route ${request.method} $path", 404))
                }
            }
        } catch (e: DriveError) {
            restError(e)
        } catch (e: RuntimeException) {
            restError(DriveError("BAD_REQUEST", e.toString(), 400))
        }
    }

    // region Helpers

    private fun json(code: Int, body: JsonElement): MockResponse = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(GSON.toJson(body))

    private fun restError(e: DriveError): MockResponse =
        json(e.status, jsonOf("error" to jsonOf("code" to e.code, "message" to e.message)))

    private fun bodyJson(request: RecordedRequest): JsonObject {
        val text = request.body.clone().readUtf8()
        return if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
    }

    private fun requireUser(request: RecordedRequest): User = store.sessionUser(request.getHeader("Cookie"))
        ?: throw DriveError("AUTH_REQUIRED", "No valid session", 401)

    /** A SOAP value given either as {"_content": v} or as a plain value. */
    private fun content(element: JsonElement?): String? = when {
        element == null || element.isJsonNull -> null
        element.isJsonObject -> element.asJsonObject.str("_content")
        element.isJsonPrimitive -> element.asString
        else -> null
    }

    // endregion

    // region Auth

    private fun auth(request: RecordedRequest, path: String): MockResponse {
        val failed = jsonOf("code" to "account.AUTH_FAILED")
        return when (path) {
            "/supported" -> json(200, jsonOf(
                "domain" to (request.requestUrl?.host ?: "127.0.0.1"),
                "minApiVersion" to 1,
                "maxApiVersion" to 2,
                "authMethods" to listOf("password"),
                "systemType" to "carbonio",
                "twoFactorsEnabled" to true
            ))
            "/v2/login/password" -> {
                val body = bodyJson(request)
                val user = store.checkPassword(body.str("user"), body.str("password")) ?: return json(401, failed)
                val (zx, zm) = store.openSession(user)
                json(200, jsonOf(
                    "requires2FA" to user.otp.isNotEmpty(),
                    "otp" to user.otp.map { jsonOf("id" to it.id, "label" to it.label) }
                )).addHeader("Set-Cookie", "ZX_AUTH_TOKEN=$zx; Path=/").addHeader("Set-Cookie", "ZM_AUTH_TOKEN=$zm; Path=/")
            }
            "/v2/otp/validate" -> {
                val session = store.session(request.getHeader("Cookie"), allowPending = true)
                    ?: return json(401, jsonOf("code" to "service.AUTH_REQUIRED"))
                val body = bodyJson(request)
                val otp = store.users[session.userId]?.otp?.firstOrNull { it.id == body.str("id") }
                if (otp == null || otp.code != body.str("code")) return json(401, failed)
                session.live = true
                json(200, JsonObject())
            }
            "/v2/myself" -> {
                val user = store.sessionUser(request.getHeader("Cookie"))
                    ?: return json(401, jsonOf("code" to "service.AUTH_REQUIRED"))
                json(200, jsonOf("id" to user.id, "email" to user.email, "fullName" to user.displayName))
            }
            else -> restError(DriveError("NOT_FOUND", "No route $path", 404))
        }
    }

    // endregion

    // region SOAP-style JSON

    private fun fault(code: String, message: String): MockResponse = json(500, jsonOf("Body" to jsonOf("Fault" to jsonOf(
        "Reason" to jsonOf("Text" to message),
        "Detail" to jsonOf("Error" to jsonOf("Code" to code))
    ))))

    private fun soapOk(name: String, body: JsonObject): MockResponse = json(200, jsonOf("Body" to jsonOf(name to body)))

    private fun soap(request: RecordedRequest, pathName: String): MockResponse {
        val envelope = bodyJson(request).getAsJsonObject("Body") ?: JsonObject()
        val name = pathName.ifEmpty { envelope.keySet().firstOrNull() ?: "" }
        val body = envelope.getAsJsonObject(name) ?: JsonObject()
        if (name == "GetVersionInfoRequest") {
            // This stub always answers with the fixed version "1.0" and gives no other version
            // fields, whatever the request holds. The real server reports the details of its own
            // build.
            return soapOk("GetVersionInfoResponse", jsonOf("info" to listOf(jsonOf("version" to "1.0"))))
        }
        if (name == "AuthRequest") {
            val user = store.checkPassword(content(body.get("account")), content(body.get("password")))
                ?: return fault("account.AUTH_FAILED", "authentication failed")
            val token = store.openSession(user).second
            return soapOk("AuthResponse", jsonOf(
                "authToken" to listOf(jsonOf("_content" to token)),
                "productName" to "carbonio"
            )).addHeader("Set-Cookie", "ZM_AUTH_TOKEN=$token; Path=/")
        }
        val user = store.sessionUser(request.getHeader("Cookie"))
            ?: return fault("service.AUTH_REQUIRED", "no valid authtoken present")
        return when (name) {
            "GetInfoRequest" -> soapOk("GetInfoResponse", jsonOf(
                "id" to user.id,
                "name" to user.email,
                "used" to store.usedBytes(user),
                "attrs" to jsonOf("_attrs" to jsonOf(
                    "displayName" to user.displayName,
                    "zimbraMailQuota" to user.quota.toString(),
                    "screenLockRequired" to if (user.screenLockRequired) "TRUE" else "FALSE"
                ))
            ))
            "GetAccountInfoRequest" -> {
                val account = content(body.get("account"))?.let { store.user(it) }
                    ?: return fault("account.NO_SUCH_ACCOUNT", "no such account")
                soapOk("GetAccountInfoResponse", jsonOf(
                    "name" to account.email,
                    "_attrs" to jsonOf("displayName" to account.displayName)
                ))
            }
            "AutoCompleteRequest" -> {
                val query = content(body.get("name")) ?: ""
                val matches = store.users.values.filter {
                    it.id != user.id && (it.email.contains(query, true) || it.displayName.contains(query, true))
                }.map {
                    jsonOf("email" to "\"${it.displayName}\" <${it.email}>", "full" to it.displayName, "type" to "gal")
                }
                soapOk("AutoCompleteResponse", jsonOf("match" to matches))
            }
            else -> fault("service.UNKNOWN_DOCUMENT", "unknown document: $name")
        }
    }

    // endregion

    // region Drive REST

    private fun download(request: RecordedRequest, encodedId: String): MockResponse {
        val user = requireUser(request)
        val node = store.find(user, URLDecoder.decode(encodedId, "UTF-8"), Acl.VIEW)
        if (node.folder) throw DriveError("NODE_NOT_A_FILE", "${node.name} is a folder", 404)
        val (mime, bytes) = when (request.requestUrl?.queryParameter("preview")) {
            null -> node.mime to node.bytes
            "1" -> "image/png" to (node.mime.takeIf { it.startsWith("image/") }?.let { Content.thumbnail(node.bytes) }
                ?: throw DriveError("PREVIEW_NOT_AVAILABLE", "No image preview of ${node.name}", 404))
            "2" -> when {
                node.mime == "application/pdf" -> "application/pdf" to node.bytes
                // A document's PDF preview in this stub is a one-page PDF that shows only the
                // node's name. The real server's PDF preview is a rendition of the document's own
                // pages.
                Content.isDocument(node.mime) -> "application/pdf" to Content.pdf(listOf(node.name))
                else -> throw DriveError("PREVIEW_NOT_AVAILABLE", "No PDF preview of ${node.name}", 404)
            }
            else -> throw DriveError("BAD_REQUEST", "Unknown preview kind", 400)
        }
        val response = MockResponse().setHeader("Content-Type", mime)
        return if (request.method == "HEAD") response.setHeader("Content-Length", bytes.size) else response.setBody(Buffer().write(bytes))
    }

    private fun driveChange(request: RecordedRequest, action: String): MockResponse {
        val user = requireUser(request)
        val node = when (action) {
            "upload" -> {
                val parts = Multipart.parse(request.getHeader("Content-Type"), request.body.clone().readByteArray())
                val parentId = parts.firstOrNull { it.name == "parentId" }?.text()
                val file = parts.firstOrNull { it.name == "file" && it.filename != null }
                    ?: throw DriveError("BAD_REQUEST", "No file part", 400)
                val mime = file.contentType?.takeIf { it != "application/octet-stream" } ?: Content.mimeFor(file.filename!!)
                store.createFile(user, parentId, file.filename, mime, file.body)
            }
            "create-folder" -> store.createFolder(user, request.getHeader("ParentId"), base64Name(request))
            "rename" -> store.updateInfo(user, request.getHeader("NodeId"), base64Name(request), null)
            else -> throw DriveError("NOT_FOUND", "No route $action", 404)
        }
        push(node)
        return json(200, if (action == "rename") jsonOf("success" to true) else jsonOf("nodeId" to node.id))
    }

    private fun base64Name(request: RecordedRequest): String {
        val header = request.getHeader("Filename") ?: throw DriveError("BAD_REQUEST", "No Filename header", 400)
        val bytes = try {
            Base64.getDecoder().decode(header.trim())
        } catch (e: IllegalArgumentException) {
            throw DriveError("BAD_REQUEST", "Filename is not Base64", 400)
        }
        return String(bytes, Charsets.UTF_8)
    }

    // endregion
}

fun main(args: Array<String>) {
    val port = System.getProperty("stub.port")?.toInt() ?: args.firstOrNull()?.toInt() ?: 8080
    val server = DriveServer().start(port)
    // Recorded requests are only for tests; a long run drops them so they don't pile up.
    Thread({ while (true) server.mockWebServer.takeRequest() }, "drain").apply { isDaemon = true }.start()
    println("Stand-in drive server at ${server.url}")
    Thread.currentThread().join()
}
