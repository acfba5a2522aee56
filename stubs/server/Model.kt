// Stand-in: in-memory records of the stand-in that replaces the drive server for local runs and tests.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

object Acl {
    const val NONE = 0
    const val VIEW = 1
    const val EDIT = 2
    const val SHARE = 4
}

/** One way of proving the second factor: the code that passes is fixed by the seed. */
class Otp(val id: String, val label: String, val code: String)

class User(
    val id: String,
    val email: String,
    val password: String,
    val displayName: String,
    val otp: List<Otp>,
    val screenLockRequired: Boolean,
    val quota: Long,
    val maxFileSize: Long
) {
    lateinit var rootId: String
}

class Node(
    val id: String,
    var name: String,
    var ownerId: String,
    var parentId: String?,
    val folder: Boolean,
    var mime: String,
    var bytes: ByteArray,
    val creatorId: String,
    val creationDate: Long
) {
    var lastUpdate: Long = creationDate
    var editorId: String = creatorId
    var description: String = ""
    var deleted: Boolean = false

    val size: Long get() = if (folder) 0L else bytes.size.toLong()
    val isRoot: Boolean get() = parentId == null
}

class Share(val nodeId: String, val targetId: String, var acl: Int, var date: Long)

class Link(
    val nodeId: String,
    val token: String,
    var public: Boolean,
    var password: String?,
    val creationDate: Long,
    val ownerId: String
) {
    var expireDate: Long? = null
}

/** A login: both cookies the login sets name the same session. */
class Session(val userId: String, var live: Boolean)

/** A refused operation: code for the socket's ErrorResponse, status for REST answers. */
class DriveError(val code: String, message: String, val status: Int = 400) : Exception(message)

/** Builds a JSON object from pairs, leaving out null values. */
fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject {
    val obj = JsonObject()
    for ((key, value) in pairs) {
        if (value != null) obj.add(key, toJson(value))
    }
    return obj
}

fun toJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull.INSTANCE
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Iterable<*> -> JsonArray().also { array -> value.forEach { array.add(toJson(it)) } }
    else -> JsonPrimitive(value.toString())
}

fun JsonObject.str(key: String): String? =
    get(key)?.takeIf { it.isJsonPrimitive }?.asString

fun JsonObject.strings(key: String): List<String> =
    get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
