// Stand-in: the in-memory state of the stand-in that replaces the drive server, seeded from seed.json.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID

/**
 * Users, nodes, shares, links, stars and sessions. Every method that reads or changes state is
 * called with [lock] held; tests may read the maps between requests.
 */
class Store {
    val lock = Any()
    val users = LinkedHashMap<String, User>()
    val nodes = LinkedHashMap<String, Node>()
    val shares = ArrayList<Share>()
    val links = LinkedHashMap<String, Link>()
    /** Pairs of user id and node id: stars belong to the user who set them. */
    val stars = HashSet<Pair<String, String>>()
    /** Ids of nodes removed for good, answered with deletedPermanently. */
    val purged = HashSet<String>()
    val sessions = HashMap<String, Session>()
    var baseUrl = "http://127.0.0.1"
    private var clock = 0L
    private val random = SecureRandom()

    companion object {
        const val TAG = "Store"
        const val NAME_CLASH = "DRIVE_NAME_ALREADY_EXISTS_IN_FOLDER"

        fun fromSeed(json: String): Store = Store().also { it.seed(Gson().fromJson(json, SeedFile::class.java)) }

        fun seedNodeId(ownerId: String, path: String): String =
            UUID.nameUUIDFromBytes("$ownerId:$path".toByteArray()).toString()
    }

    private class SeedFile(
        val users: List<SeedUser>?,
        val nodes: List<SeedNode>?,
        val shares: List<SeedShare>?,
        val links: List<SeedLink>?
    )
    private class SeedOtp(val id: String, val label: String, val code: String)
    private class SeedUser(
        val id: String, val email: String, val password: String, val displayName: String?,
        val twoFactor: List<SeedOtp>?, val screenLockRequired: Boolean, val quota: Long, val maxFileSize: Long
    )
    private class SeedNode(
        val owner: String, val path: String, val kind: String, val text: String?, val mime: String?,
        val description: String?, val trashed: Boolean, val star: Boolean
    )
    private class SeedShare(val owner: String, val path: String, val target: String, val acl: Int)
    private class SeedLink(val owner: String, val path: String, val public: Boolean, val password: String?)

    private fun seed(seed: SeedFile) {
        val seedNodes = seed.nodes.orEmpty()
        val start = System.currentTimeMillis() - (seedNodes.size + 1) * 60_000L
        clock = start
        for (u in seed.users.orEmpty()) {
            val otp = u.twoFactor.orEmpty().map { Otp(it.id, it.label, it.code) }
            val user = User(u.id, u.email, u.password, u.displayName ?: u.email, otp,
                u.screenLockRequired, u.quota, u.maxFileSize)
            val root = Node(seedNodeId(u.id, ""), "ROOT", u.id, null, true, "", ByteArray(0), u.id, start)
            user.rootId = root.id
            users[user.id] = user
            nodes[root.id] = root
        }
        for ((index, s) in seedNodes.withIndex()) {
            val owner = userByEmail(s.owner) ?: error("Seed node ${s.path}: unknown owner ${s.owner}")
            val parentPath = s.path.substringBeforeLast('/', "")
            val parent = nodes[seedNodeId(owner.id, parentPath)] ?: error("Seed node ${s.path}: no parent")
            val name = s.path.substringAfterLast('/')
            val folder = s.kind == "folder"
            val bytes = if (folder) ByteArray(0) else Content.generate(s.kind, name, s.text)
            val mime = if (folder) "" else s.mime ?: Content.mimeFor(name)
            val node = Node(seedNodeId(owner.id, s.path), name, owner.id, parent.id, folder, mime, bytes,
                owner.id, start + (index + 1) * 60_000L)
            node.description = s.description ?: ""
            node.deleted = s.trashed
            nodes[node.id] = node
            if (s.star) stars.add(owner.id to node.id)
        }
        for (s in seed.shares.orEmpty()) {
            val node = seedNode(s.owner, s.path)
            val target = userByEmail(s.target) ?: error("Seed share: unknown target ${s.target}")
            shares.add(Share(node.id, target.id, s.acl, node.creationDate))
        }
        for (s in seed.links.orEmpty()) {
            val node = seedNode(s.owner, s.path)
            links[node.id] = Link(node.id, token(), s.public, s.password, node.creationDate, node.ownerId)
        }
    }

    private fun seedNode(ownerEmail: String, path: String): Node {
        val owner = userByEmail(ownerEmail) ?: error("Seed: unknown user $ownerEmail")
        return nodes[seedNodeId(owner.id, path)] ?: error("Seed: no node $path of $ownerEmail")
    }

    // region Lookups

    fun userByEmail(email: String): User? = users.values.firstOrNull { it.email.equals(email, true) }

    fun user(emailOrId: String): User? = users[emailOrId] ?: userByEmail(emailOrId)

    fun node(id: String): Node? = nodes[id]

    /** The first node with this name, optionally among one owner's nodes (by email or id). */
    fun nodeByName(name: String, owner: String? = null): Node? {
        val ownerId = owner?.let { user(it)?.id }
        return nodes.values.firstOrNull { it.name == name && (owner == null || it.ownerId == ownerId) }
    }

    fun children(folderId: String): List<Node> = nodes.values.filter { it.parentId == folderId }

    fun sharesOf(nodeId: String): List<Share> = shares.filter { it.nodeId == nodeId }

    fun link(nodeId: String): Link? = links[nodeId]

    fun isStarred(user: User, node: Node): Boolean = stars.contains(user.id to node.id)

    // endregion

    // region Sessions

    fun token(): String {
        val bytes = ByteArray(24)
        random.nextBytes(bytes)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    /** A new session for the user, pending when the user has a second factor; returns its two tokens. */
    fun openSession(user: User): Pair<String, String> {
        val session = Session(user.id, user.otp.isEmpty())
        val tokens = token() to token()
        sessions[tokens.first] = session
        sessions[tokens.second] = session
        return tokens
    }

    fun checkPassword(email: String?, password: String?): User? =
        email?.let { userByEmail(it) }?.takeIf { it.password == password }

    /** The session named by a ZM_AUTH_TOKEN or ZX_AUTH_TOKEN part of a Cookie header. */
    fun session(cookie: String?, allowPending: Boolean = false): Session? {
        for (part in cookie.orEmpty().split(';')) {
            val name = part.substringBefore('=', "").trim()
            val value = part.substringAfter('=', "").trim()
            if (name != "ZM_AUTH_TOKEN" && name != "ZX_AUTH_TOKEN") continue
            val session = sessions[value] ?: continue
            if (session.live || allowPending) return session
        }
        return null
    }

    fun sessionUser(cookie: String?): User? = session(cookie)?.let { users[it.userId] }

    // endregion

    // region Rights and shape

    fun now(): Long {
        clock = maxOf(System.currentTimeMillis(), clock + 1)
        return clock
    }

    fun parent(node: Node): Node? = node.parentId?.let { nodes[it] }

    fun ancestors(node: Node): Sequence<Node> = generateSequence(parent(node)) { parent(it) }

    fun inTrash(node: Node): Boolean = node.deleted || ancestors(node).any { it.deleted }

    private fun directAcl(userId: String, nodeId: String): Int =
        shares.filter { it.nodeId == nodeId && it.targetId == userId }.maxOfOrNull { it.acl } ?: Acl.NONE

    /** The owner has SHARE; anyone else the best share on the node or an ancestor. */
    fun acl(user: User, node: Node): Int {
        if (node.ownerId == user.id) return Acl.SHARE
        return (sequenceOf(node) + ancestors(node)).maxOf { directAcl(user.id, it.id) }
    }

    fun aclParent(userId: String, node: Node): Int =
        ancestors(node).maxOfOrNull { directAcl(userId, it.id) } ?: Acl.NONE

    fun find(user: User, nodeId: String?, level: Int): Node {
        val node = nodeId?.let { nodes[it] } ?: throw DriveError("NODE_NOT_FOUND", "No node $nodeId", 404)
        if (acl(user, node) < level) {
            throw DriveError("PERMISSION_DENIED", "Not enough rights on ${node.name}", 403)
        }
        return node
    }

    private fun findFolder(user: User, nodeId: String?, level: Int): Node {
        val folder = find(user, nodeId, level)
        if (!folder.folder) throw DriveError("NODE_NOT_A_FOLDER", "${folder.name} is no folder")
        if (level >= Acl.EDIT && inTrash(folder)) throw DriveError("NODE_IN_TRASH", "${folder.name} is in the trash")
        return folder
    }

    private fun checkName(parent: Node, name: String?, exceptId: String? = null): String {
        if (name.isNullOrBlank() || name.contains('/')) throw DriveError("INVALID_NAME", "Invalid name \"$name\"")
        if (nodes.values.any { it.parentId == parent.id && !it.deleted && it.name == name && it.id != exceptId }) {
            throw DriveError(NAME_CLASH, "$name already exists in ${parent.name}", 409)
        }
        return name
    }

    private fun touch(node: Node, user: User) {
        node.lastUpdate = now()
        node.editorId = user.id
    }

    /** The node as the viewer sees it; the "type" key is only for roots, since a frame's own type shares it. */
    fun nodeJson(node: Node, viewer: User): JsonObject {
        val direct = shares.any { it.nodeId == node.id }
        return jsonOf(
            "nodeId" to node.id,
            "name" to node.name,
            "type" to if (node.isRoot) "local" else null,
            "isPersonal" to (node.ownerId == viewer.id),
            "ownerId" to node.ownerId,
            "mimeType" to if (node.folder) null else node.mime,
            "size" to node.size,
            "shared" to direct,
            "star" to isStarred(viewer, node),
            "deleted" to node.deleted,
            "description" to node.description,
            "parentNodeId" to node.parentId,
            "nodeType" to if (node.folder) "folder" else "file",
            "lastUpdate" to node.lastUpdate,
            "lastUpdateEditorId" to node.editorId,
            "linked" to links.containsKey(node.id),
            "creationDate" to node.creationDate,
            "creatorId" to node.creatorId,
            "target" to if (directAcl(viewer.id, node.id) > 0) viewer.id else "",
            "acl" to acl(viewer, node)
        )
    }

    /** Users who may read the node, for pushes. */
    fun readers(node: Node): List<User> = users.values.filter { acl(it, node) >= Acl.VIEW }

    /** Bytes of the user's own files that are not in the trash. */
    fun usedBytes(user: User): Long =
        nodes.values.filter { !it.folder && it.ownerId == user.id && !inTrash(it) }.sumOf { it.size }

    // endregion

    // region Queries

    fun list(user: User, folderId: String?, order: String?, offset: Int, limit: Int): List<Node> {
        val folder = findFolder(user, folderId ?: user.rootId, Acl.VIEW)
        val byName = compareBy<Node, String>(String.CASE_INSENSITIVE_ORDER) { it.name }.thenBy { it.name }.thenBy { it.id }
        val comparator = when (order) {
            "name_desc" -> byName.reversed()
            "last_modified_asc" -> compareBy<Node> { it.lastUpdate }.then(byName)
            "last_modified_desc" -> compareByDescending<Node> { it.lastUpdate }.then(byName)
            else -> byName
        }
        return children(folder.id).filter { acl(user, it) >= Acl.VIEW }
            .sortedWith(comparator).drop(maxOf(0, offset)).take(maxOf(0, limit))
    }

    /** Search results sorted by name then id; the cursor (name, id) resumes after that entry. */
    fun search(user: User, query: String, limit: Int, afterName: String?, afterId: String?): List<Node> {
        val candidates = nodes.values.filter { !it.isRoot }
        val found = when (query) {
            "is:shared_by_me" -> candidates.filter {
                it.ownerId == user.id && !inTrash(it) && sharesOf(it.id).isNotEmpty()
            }
            "is:shared_with_me" -> candidates.filter {
                it.ownerId != user.id && !inTrash(it) && directAcl(user.id, it.id) > 0 &&
                    ancestors(it).none { a -> directAcl(user.id, a.id) > 0 }
            }
            "is:starred" -> candidates.filter { isStarred(user, it) && !inTrash(it) && acl(user, it) >= Acl.VIEW }
            "is:trashed" -> candidates.filter { it.deleted && it.ownerId == user.id }
            else -> candidates.filter {
                it.name.contains(query, true) && !inTrash(it) && acl(user, it) >= Acl.VIEW
            }
        }
        val comparator = compareBy<Node, String>(String.CASE_INSENSITIVE_ORDER) { it.name }.thenBy { it.name }.thenBy { it.id }
        val cursor = afterName?.let { Node(afterId ?: "", it, "", null, false, "", ByteArray(0), "", 0) }
        return found.sortedWith(comparator)
            .filter { cursor == null || comparator.compare(it, cursor) > 0 }
            .take(maxOf(0, limit))
    }

    // endregion

    // region Changes

    fun createFolder(user: User, parentId: String?, name: String?): Node {
        val parent = findFolder(user, parentId, Acl.EDIT)
        val node = Node(UUID.randomUUID().toString(), checkName(parent, name), parent.ownerId, parent.id, true,
            "", ByteArray(0), user.id, now())
        nodes[node.id] = node
        return node
    }

    fun createFile(user: User, parentId: String?, name: String?, mime: String, bytes: ByteArray): Node {
        val parent = findFolder(user, parentId, Acl.EDIT)
        val checked = checkName(parent, name)
        if (user.maxFileSize > 0 && bytes.size > user.maxFileSize) {
            throw DriveError("FILE_TOO_LARGE", "$checked is larger than ${user.maxFileSize} bytes", 413)
        }
        val owner = users.getValue(parent.ownerId)
        if (owner.quota > 0 && usedBytes(owner) + bytes.size > owner.quota) {
            throw DriveError("QUOTA_EXCEEDED", "No room for $checked", 413)
        }
        val node = Node(UUID.randomUUID().toString(), checked, parent.ownerId, parent.id, false, mime, bytes,
            user.id, now())
        nodes[node.id] = node
        return node
    }

    fun updateInfo(user: User, nodeId: String?, name: String?, description: String?): Node {
        val node = find(user, nodeId, Acl.EDIT)
        if (name != null) {
            val parent = parent(node) ?: throw DriveError("INVALID_OPERATION", "A root keeps its name")
            node.name = checkName(parent, name, node.id)
        }
        if (description != null) node.description = description
        touch(node, user)
        return node
    }

    fun setTrashed(user: User, nodeId: String?, trashed: Boolean): Node {
        val node = find(user, nodeId, Acl.EDIT)
        if (node.isRoot) throw DriveError("INVALID_OPERATION", "A root can't be trashed")
        if (!trashed && node.deleted) checkName(parent(node)!!, node.name, node.id)
        node.deleted = trashed
        touch(node, user)
        return node
    }

    /** Removes a trashed node, its subtree, their shares, links and stars; returns the removed ids. */
    fun deleteForever(user: User, nodeId: String?): List<String> {
        val node = find(user, nodeId, Acl.EDIT)
        if (!node.deleted) throw DriveError("NODE_NOT_TRASHED", "${node.name} is not in the trash")
        val removed = ArrayList<String>()
        val pending = ArrayDeque(listOf(node.id))
        while (pending.isNotEmpty()) {
            val id = pending.removeFirst()
            removed.add(id)
            pending.addAll(children(id).map { it.id })
        }
        removed.forEach { nodes.remove(it); links.remove(it) }
        shares.removeAll { it.nodeId in removed }
        stars.removeAll { it.second in removed }
        purged.addAll(removed)
        return removed
    }

    fun setStar(user: User, nodeId: String?, star: Boolean): Node {
        val node = find(user, nodeId, Acl.VIEW)
        if (star) stars.add(user.id to node.id) else stars.remove(user.id to node.id)
        return node
    }

    private fun subtree(node: Node): List<Node> = listOf(node) + children(node.id).flatMap { subtree(it) }

    fun move(user: User, nodeId: String?, destinationId: String?): Node {
        val node = find(user, nodeId, Acl.EDIT)
        val destination = findFolder(user, destinationId, Acl.EDIT)
        if (node.isRoot) throw DriveError("INVALID_OPERATION", "A root can't be moved")
        if (destination.id == node.id || ancestors(destination).any { it.id == node.id }) {
            throw DriveError("INVALID_OPERATION", "${node.name} can't go inside itself")
        }
        if (destination.id == node.parentId) return node
        checkName(destination, node.name, node.id)
        node.parentId = destination.id
        subtree(node).forEach { it.ownerId = destination.ownerId }
        touch(node, user)
        return node
    }

    fun copy(user: User, nodeId: String?, destinationId: String?): Node {
        val node = find(user, nodeId, Acl.VIEW)
        val destination = findFolder(user, destinationId, Acl.EDIT)
        if (node.isRoot) throw DriveError("INVALID_OPERATION", "A root can't be copied")
        if (destination.id == node.id || ancestors(destination).any { it.id == node.id }) {
            throw DriveError("INVALID_OPERATION", "${node.name} can't be copied inside itself")
        }
        checkName(destination, node.name)
        return copyInto(user, node, destination)
    }

    private fun copyInto(user: User, source: Node, destination: Node): Node {
        val copy = Node(UUID.randomUUID().toString(), source.name, destination.ownerId, destination.id, source.folder,
            source.mime, source.bytes, user.id, now())
        copy.description = source.description
        nodes[copy.id] = copy
        children(source.id).filter { !it.deleted }.forEach { copyInto(user, it, copy) }
        return copy
    }

    // endregion

    // region Links and shares

    fun getLink(user: User, nodeId: String?): Link? = links[find(user, nodeId, Acl.SHARE).id]

    fun upsertLink(user: User, nodeId: String?, public: Boolean?, password: String?): Link {
        val node = find(user, nodeId, Acl.SHARE)
        val link = links.getOrPut(node.id) { Link(node.id, token(), false, null, now(), node.ownerId) }
        if (public != null) link.public = public
        link.password = password
        touch(node, user)
        return link
    }

    fun removeLink(user: User, nodeId: String?): Node {
        val node = find(user, nodeId, Acl.SHARE)
        links.remove(node.id) ?: throw DriveError("LINK_NOT_FOUND", "${node.name} has no link", 404)
        touch(node, user)
        return node
    }

    fun linkJson(link: Link): JsonObject = jsonOf(
        "nodeId" to link.nodeId,
        "publicLink" to "$baseUrl/s/${link.token}",
        "link" to "$baseUrl/service/extension/drive/${java.net.URLEncoder.encode(link.nodeId, "UTF-8")}",
        "public" to link.public,
        "creationDate" to link.creationDate,
        "password" to link.password,
        "expireDate" to link.expireDate,
        "ownerId" to link.ownerId
    )

    fun sharedWith(user: User, nodeId: String?): List<JsonObject> {
        val node = find(user, nodeId, Acl.VIEW)
        return sharesOf(node.id).map { shareJson(it, node) }
    }

    fun shareJson(share: Share, node: Node): JsonObject = jsonOf(
        "nodeId" to share.nodeId,
        "target" to share.targetId,
        "aclDirect" to share.acl,
        "aclParent" to aclParent(share.targetId, node),
        "shareDate" to share.date
    )

    fun upsertShare(user: User, nodeId: String?, targetEmail: String?, acl: Int): Pair<Node, Share> {
        val node = find(user, nodeId, Acl.SHARE)
        val target = targetEmail?.let { userByEmail(it) }
            ?: throw DriveError("USER_NOT_FOUND", "No user $targetEmail", 404)
        if (target.id == node.ownerId) throw DriveError("INVALID_OPERATION", "${target.email} owns ${node.name}")
        if (acl !in listOf(Acl.VIEW, Acl.EDIT, Acl.SHARE)) throw DriveError("INVALID_ACL", "No acl $acl")
        if (acl > acl(user, node)) throw DriveError("PERMISSION_DENIED", "Can't give more rights than you have", 403)
        val share = shares.firstOrNull { it.nodeId == node.id && it.targetId == target.id }
            ?: Share(node.id, target.id, acl, now()).also { shares.add(it) }
        share.acl = acl
        touch(node, user)
        return node to share
    }

    /** The share's target may drop it too; anyone else needs SHARE rights. */
    fun removeShare(user: User, nodeId: String?, targetEmail: String?): Node {
        val target = targetEmail?.let { userByEmail(it) }
            ?: throw DriveError("USER_NOT_FOUND", "No user $targetEmail", 404)
        val node = find(user, nodeId, if (target.id == user.id) Acl.VIEW else Acl.SHARE)
        if (!shares.removeAll { it.nodeId == node.id && it.targetId == target.id }) {
            throw DriveError("SHARE_NOT_FOUND", "${node.name} is not shared with ${target.email}", 404)
        }
        touch(node, user)
        return node
    }

    // endregion
}
