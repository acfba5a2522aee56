/*
 * Manages the app's local Realm database: it builds one schema-versioned configuration with a
 * step-by-step migration, opens and closes Realm instances, and offers upsert, delete and query
 * helpers for Item, User, NodeShare and ItemShareLink records. Write helpers each open their own
 * instance, run a transaction and close the instance before returning. Query helpers instead take
 * a Realm owned by the caller and return live objects tied to it. JSON enters through the
 * createOrUpdate methods, which first resolve or create referenced users and parent items and then
 * upsert the record by its primary key.
 */
package com.jalretia.drive.Managers

import android.util.Log
import com.jalretia.drive.Models.Realm.Item
import com.jalretia.drive.Models.Realm.ItemShareLink
import com.jalretia.drive.Models.Realm.NodeShare
import com.jalretia.drive.Models.Realm.User
import com.jalretia.drive.Utils.Enums
import com.jalretia.drive.Utils.Utils
import io.realm.Case
import io.realm.DynamicRealm
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmMigration
import io.realm.RealmResults
import io.realm.Sort
import org.json.JSONException
import org.json.JSONObject

object RealmManager {
    private const val TAG = "RealmManager"
    private var realmcounter = 0

    /**
     * Shared monitor for getRealmInstance and closeRealmInstance, so opens and closes made through
     * these two helpers run one at a time across threads.
     */
    private val LOCK = Any()

    //region Realm<->RealmObject associations and stuff
    init {
        // Reading realmConfig here works even though it is declared below, because it is a
        // getter-only property with no backing field to initialize.
        Realm.setDefaultConfiguration(realmConfig)
    }

    private val realmConfig: RealmConfiguration
        get() {
            // Every access builds a new configuration with a new anonymous migration;
            // schemaVersion has to rise together with a new migration step whenever a model's
            // schema changes.
            val config = RealmConfiguration.Builder()
                    .allowWritesOnUiThread(true)
                    .allowQueriesOnUiThread(true)
                    .schemaVersion(4)
                    .migration(object : RealmMigration {
                        // Steps are cumulative: each block runs when the stored version is below
                        // its number, so a file at version 1 gets the changes for 2, 3 and 4 in
                        // that order, and a file already at 4 runs none.
                        override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
                            val schema = realm.getSchema()
                            var version: Int = oldVersion.toInt()
    
                            if (version < 1) {
                                // Existing shares get the primitive integer default for both ACL
                                // fields, and their permissions values are discarded.
                                schema.get("NodeShare")!!
                                        .addField("aclParent", Int::class.javaPrimitiveType)
                                        .addField("aclDirect", Int::class.javaPrimitiveType)
                                        .removeField("permissions")
                            }
    
                            if (version < 2) {
                                // renameField keeps the stored values under the new names; the
                                // nullable timestamp reads as null on rows written before this
                                // step.
                                schema.get("Item")!!
                                        .addField("lastServerReceptionDate", Long::class.javaPrimitiveType)
                                        .setNullable("lastServerReceptionDate", true)
                                        .renameField("cerationrId", "creationID")
                                        .renameField("cerationData", "creationData")
                            }
    
                            if (version < 3) {
                                // The same nullable timestamp as on Item, which
                                // deleteOldNodeShared compares to prune shares.
                                schema.get("NodeShare")!!
                                        .addField("lastServerReceptionDate", Long::class.javaPrimitiveType)
                                        .setNullable("lastServerReceptionDate", true)
                            }
    
                            if (version < 4) {
                                // Old rows read null for upload progress and status, which
                                // updateItemUploadProgress treats as 0 and
                                // getUploadingItemsInFolder excludes; the primitive isTemporary
                                // starts as false.
                                schema.get("Item")!!
                                        .addField("uploadProgress", Int::class.javaPrimitiveType)
                                        .setNullable("uploadProgress", true)
                                        .addField("uploadStatus", Int::class.javaPrimitiveType)
                                        .setNullable("uploadStatus", true)
                                        .addField("isTemporary", Boolean::class.javaPrimitiveType)
                            }
                        }

                        // Each realmConfig access creates a different migration instance; treating
                        // any RealmMigration as equal, with a constant hash, keeps configurations
                        // built on separate accesses equal, which Realm checks when a file is
                        // already open with another configuration.
                        override fun equals(o: Any?): Boolean {
                            return o is RealmMigration
                        }
    
                        override fun hashCode(): Int {
                            return 1
                        }
                    })
                    .build()
            return config
        }

    fun getRealmInstance(): Realm {

            // The count covers instances of this configuration open on the calling thread, so
            // going above 10 points to opens without a matching close; it only logs and still
            // opens another one.
            if (Realm.getLocalInstanceCount(realmConfig) > 10) {
                Log.e("WARNING", "Too much realm instances opened: " + Realm.getLocalInstanceCount(realmConfig))
            }

            synchronized(LOCK) {
                // Each returned instance must reach closeRealmInstance on the same thread, since
                // Realm counts instances per thread and keeps the file open until every one is
                // closed.
                return Realm.getInstance(realmConfig)
            }
        }

    fun closeRealmInstance(realm: Realm) {
        // Objects and results read through this instance can no longer be used once the thread's
        // last instance is closed.
        synchronized(LOCK) { realm.close() }
    }

    fun dropAll() {
        // Removes every object of every model in one transaction; the schema remains, so later
        // instances open the same, now empty, file.
        val mRealm = getRealmInstance()
        mRealm.beginTransaction()
        mRealm.deleteAll()
        mRealm.commitTransaction()
        closeRealmInstance(mRealm)
        // init runs once per process, so nothing in this object sets the default configuration
        // again. getRealmInstance() still works because it passes the configuration explicitly.
        Realm.removeDefaultConfiguration()
    }
    //endregion

    //region Items Management
    fun markUnmarkItemForDeletion(nodeID: String, mark: Boolean): Item? {
        // An unknown nodeID changes nothing and returns null; otherwise the deleted flag is
        // written in its own transaction.
        val mRealm = getRealmInstance()
        val foundItem = getItem(nodeID, mRealm)
        if (foundItem != null) {
            mRealm.executeTransaction { foundItem.deleted = mark }
        }
        closeRealmInstance(mRealm)
        return foundItem
    }

    fun setItemOfflineMode(nodeID: String, mode: Boolean): Item? {
        val mRealm = getRealmInstance()
        val foundItem = getItem(nodeID, mRealm)
        if (foundItem != null) {
            mRealm.executeTransaction { foundItem.offline = mode }
        }

        closeRealmInstance(mRealm)
        return foundItem
    }

    fun updateItemUploadProgress(uploadId: String, uploadProgress: Int) {
        val mRealm = getRealmInstance()

        val item = getItem(uploadId, mRealm)
        if (item != null) {
            // Progress only moves forward: a null stored value counts as 0 and only a strictly
            // larger value is written. With 40 stored, 30 is ignored and 55 is written; with null
            // stored, 0 is not written and the field stays null.
            val currentProgress = item.uploadProgress?:0
            if (uploadProgress > currentProgress) {
                mRealm.executeTransaction { item.uploadProgress = uploadProgress }
            }
        }

        closeRealmInstance(mRealm)
    }

    fun updateItemUploadStatus(uploadId: String, uploadStatus: Enums.UploadStatus) {
        val mRealm = getRealmInstance()

        val item = getItem(uploadId, mRealm)
        if (item != null) {
            // The status is stored as the enum ordinal, so reordering Enums.UploadStatus constants
            // changes what stored rows mean; an unchanged status skips the transaction.
            if (item.uploadStatus != uploadStatus.ordinal) {
                mRealm.executeTransaction { item.uploadStatus = uploadStatus.ordinal }
            }
        }

        closeRealmInstance(mRealm)
    }

    fun deleteItems(nodeIds: Array<String>): Boolean {
        val mRealm = getRealmInstance()
        mRealm.beginTransaction()
        // deleteAllFromRealm returns false when nothing matched, so the result tells whether any
        // of the ids existed; unknown ids are just skipped.
        val hasItemDeleted = mRealm.where(Item::class.java)
                .`in`("nodeId", nodeIds)
                .findAll().deleteAllFromRealm()
        mRealm.commitTransaction()
        closeRealmInstance(mRealm)

        return hasItemDeleted

    }

    fun deleteItem(nodeID: String): Boolean {
        return deleteItems(arrayOf(nodeID))
    }

    fun deleteAllTemporaryItems(): Boolean {
        val mRealm = getRealmInstance()
        mRealm.beginTransaction()
        val hasItemDeleted = mRealm.where(Item::class.java)
                .equalTo("isTemporary", true)
                .findAll().deleteAllFromRealm()
        mRealm.commitTransaction()
        closeRealmInstance(mRealm)

        return hasItemDeleted
    }

    fun createOrUpdateItems(items: List<Item>) {
        val mRealm = getRealmInstance()
        mRealm.beginTransaction()
        // Upserts by primary key, copying every field of each given object, so fields left unset
        // on the input overwrite stored values, unlike createOrUpdateItem, which only touches keys
        // present in the JSON.
        mRealm.copyToRealmOrUpdate(items)
        mRealm.commitTransaction()
        closeRealmInstance(mRealm)

    }

    @Throws(JSONException::class)
    fun createOrUpdateItem(data: JSONObject): Item? {
        val mRealm = getRealmInstance()

        // Referenced users and the parent are resolved before this method's transaction begins,
        // because createOrUpdateUser and the recursive call each begin and commit their own
        // transaction on this thread, which Realm refuses while one is already in progress.
        var owner: User? = null
        if (data.has("ownerId")) {
            val ownerID = data.getString("ownerId")
            val ownerJson = JSONObject()
            ownerJson.put("userId", ownerID)
            owner = getUser(ownerID, mRealm)
            if (owner == null) owner = createOrUpdateUser(ownerJson)
        }

        var lastUpdateEditor: User? = null
        if (data.has("lastUpdateEditorId")) {
            val lastUpdateEditorId = data.getString("lastUpdateEditorId")
            val lastUpdateJson = JSONObject()
            lastUpdateJson.put("userId", lastUpdateEditorId)
            lastUpdateEditor = getUser(lastUpdateEditorId, mRealm)
            if (lastUpdateEditor == null) lastUpdateEditor = createOrUpdateUser(lastUpdateJson)
        }

        var parent: Item? = null
        if (data.has("parentNodeId")) {
            val parentID = data.getString("parentNodeId")
            val parentJson = JSONObject()
            parentJson.put("nodeId", parentID)
            parent = getItem(parentID, mRealm)
            // The placeholder parent JSON holds only nodeId, so recursion stops one level up. For
            // {nodeId:"b", parentNodeId:"a"} with no stored "a", item "a" is created with just its
            // id and reception time, then "b" gets parentNodeUUID "a".
            if (parent == null) parent = createOrUpdateItem(parentJson)
        }

        var item: Item? = null
        mRealm.beginTransaction()
        if (data.has("nodeId")) {
            val nodeId = data.getString("nodeId")
            item = getItem(nodeId, mRealm)
            // A new item gets nodeId as its primary key; an existing one is updated in place, and
            // any key missing from data keeps its stored value.
            if (item == null) {
                item = mRealm.createObject(Item::class.java, data.getString("nodeId"))
            }
            if (item.nodeId.isEmpty()) {
                data.getString("nodeId")
            }

            if (data.has("name")) { item.name = data.getString("name")}
            if (data.has("isPersonal")) { item.isPersonal = data.getBoolean("isPersonal")}
            // ownerId, parentNodeUUID and lastUpdateUserUUID are set only when the matching User
            // or Item was found or created above.
            if (owner != null) { item.ownerId = data.getString("ownerId") }
            if (data.has("mimeType")) { item.mimeType = data.getString("mimeType")}
            if (data.has("size")) { item.size = data.getLong("size") }
            // The JSON key type feeds rootType, which getRootNodeID compares with "local".
            if (data.has("type")) { item.rootType = data.getString("type") }
            if (data.has("shared")) { item.shared = data.getBoolean("shared") }
            if (data.has("star")) { item.starred = data.getBoolean("star") }
            if (data.has("deleted")) { item.deleted = data.getBoolean("deleted") }
            if (data.has("description")) { item.itemDescription = data.getString("description")}
            if (parent != null) { item.parentNodeUUID = data.getString("parentNodeId") }
            if (data.has("nodeType")) { item.nodeType = data.getString("nodeType") }

            if (data.has("lastUpdate")) { item.lastUpdateDate = data.getLong("lastUpdate")}
            if (lastUpdateEditor != null) { item.lastUpdateUserUUID = data.getString("lastUpdateEditorId") }

            if (data.has("linked")) { item.linked = data.getBoolean("linked") }
            if (data.has("creationDate")) { item.creationData = data.getLong("creationDate") }
            if (data.has("creatorId")) { item.creationID = data.getString("creatorId") }

            if (data.has("target")) { item.target = data.getString("target") }

            if (data.has("acl")) { item.acl = data.getInt("acl") }

            // Each upsert records the local time the server data arrived.
            item.lastServerReceptionDate = System.currentTimeMillis()
            mRealm.copyToRealmOrUpdate(item)
            mRealm.commitTransaction()
            closeRealmInstance(mRealm)

            return item
        }

        // Without nodeId nothing is written here, though users or a parent created above stay
        // stored.
        mRealm.cancelTransaction()
        closeRealmInstance(mRealm)
        return null
    }

    fun getAllItems(realm: Realm): RealmResults<Item> {
        // DESCENDING on a boolean puts temporary items first, ASCENDING puts non-deleted before
        // deleted, then nodeType decides.
        return realm.where(Item::class.java).sort(
                arrayOf("isTemporary", "deleted", "nodeType"),
                arrayOf(Sort.DESCENDING, Sort.ASCENDING, Sort.DESCENDING)).findAll()
    }

    fun getSharedByMeItems(realm: Realm): RealmResults<Item> {
        // orderFilter gives a field name and direction from the saved list ordering, used as the
        // last key after the fixed ones shared with getAllItems.
        val orderFilter = Utils.getOrderEnumFromIdentifier(PreferencesManager.getOrderListSelection())
        return realm.where(Item::class.java)
                .equalTo("ownerId", PreferencesManager.getUserUUID()).and()
                .equalTo("shared", true)
                .sort(arrayOf("isTemporary", "deleted", "nodeType", orderFilter.value),
                        arrayOf(Sort.DESCENDING, Sort.ASCENDING, Sort.DESCENDING, orderFilter.order))
                .findAll()
    }

    fun getSharedWithMeItems(realm: Realm): RealmResults<Item> {
        val orderFilter = Utils.getOrderEnumFromIdentifier(PreferencesManager.getOrderListSelection())

        // Shared items owned by anyone other than the current user, sorted like
        // getSharedByMeItems.
        return realm.where(Item::class.java)
                .notEqualTo("ownerId", PreferencesManager.getUserUUID()).and()
                .equalTo("shared", true)
                .sort(arrayOf("isTemporary", "deleted", "nodeType", orderFilter.value),
                        arrayOf(Sort.DESCENDING, Sort.ASCENDING, Sort.DESCENDING, orderFilter.order))
                .findAll()
    }

    fun getStarredItems(realm: Realm): RealmResults<Item> {
        val orderFilter = Utils.getOrderEnumFromIdentifier(PreferencesManager.getOrderListSelection())
        // Starred items from every owner, deleted and temporary ones included.
        return realm.where(Item::class.java)
                .equalTo("starred", true)
                .sort(arrayOf("isTemporary", "deleted", "nodeType", orderFilter.value),
                        arrayOf(Sort.DESCENDING, Sort.ASCENDING, Sort.DESCENDING, orderFilter.order))
                .findAll()
    }

    fun getOfflineItems(realm: Realm): RealmResults<Item> {
        return realm.where(Item::class.java)
                .equalTo("offline", true)
                .findAll()
    }

    fun getDeletedItems(realm: Realm): RealmResults<Item> {
        val orderFilter = Utils.getOrderEnumFromIdentifier(PreferencesManager.getOrderListSelection())
        // Only the current user's deleted items; the sort starts at nodeType because deleted is
        // constant here.
        return realm.where(Item::class.java)
                .equalTo("deleted", true).and()
                .equalTo("ownerId", PreferencesManager.getUserUUID())
                .sort(arrayOf("nodeType", orderFilter.value),
                        arrayOf(Sort.DESCENDING, orderFilter.order))
                .findAll()
    }

    fun getItemsInFolder(nodeID: String?, realm: Realm): RealmResults<Item> {
        val orderFilter = Utils.getOrderEnumFromIdentifier(PreferencesManager.getOrderListSelection())
        // A null nodeID means the root folder; temporary items are left out here and listed by
        // getUploadingItemsInFolder, so the isTemporary key is constant in this result.
        return realm.where(Item::class.java)
                .equalTo("parentNodeUUID", nodeID?:getRootNodeID(realm)).and()
                .equalTo("isTemporary",false)
                .sort(arrayOf("isTemporary", "deleted", "nodeType", orderFilter.value),
                        arrayOf(Sort.DESCENDING, Sort.ASCENDING, Sort.DESCENDING, orderFilter.order))
                .findAll()
    }

    fun getUploadingItemsInFolder(folderId: String?, realm: Realm): RealmResults<Item> {
        // Temporary items under the folder that have an upload status; a null folderId again means
        // the root.
        return realm.where(Item::class.java)
                .equalTo("parentNodeUUID", folderId?:getRootNodeID(realm)).and()
                .equalTo("isTemporary",true).and()
                .isNotNull("uploadStatus")
                .findAll()
    }

    fun getItems(nodeIDs: Array<String>, realm: Realm): RealmResults<Item> {
        // Ids with no stored item are skipped, so the result can be shorter than nodeIDs.
        return realm.where(Item::class.java)
                .`in`("nodeId", nodeIDs)
                .findAll()
    }

    fun getItem(nodeID: String, realm: Realm): Item? {
        // Returns null when no item has this nodeId; createOrUpdateItem uses that null to decide
        // whether to create the row.
        return realm.where(Item::class.java)
                .equalTo("nodeId", nodeID)
                .findFirst()
    }
    //endregion

    //region User Management
    @Throws(JSONException::class)
    fun createOrUpdateUser(data: JSONObject): User? {
        val mRealm = getRealmInstance()

        // The transaction begins before the userId check and is cancelled when the key is absent.
        mRealm.beginTransaction()
        var user: User? = null
        if (data.has("userId")) {
            val userUUID = data.getString("userId")
            user = getUser(userUUID, mRealm)
            if (user == null) {
                user = mRealm.createObject(User::class.java, data.getString("userId"))
            }
            // JSON name is stored as email, displayName as name and thumbnail as profilePicURL, so
            // getUserByMail searches values that came from the name key.
            if (data.has("name")) {
                user.email = data.getString("name")
            }
            if (data.has("displayName")) {
                user.name = data.getString("displayName")
            }
            if (data.has("thumbnail")) {
                user.profilePicURL = data.getString("thumbnail")
            }
            mRealm.copyToRealmOrUpdate(user)
            mRealm.commitTransaction()
            closeRealmInstance(mRealm)

            return user
        }
        mRealm.cancelTransaction()
        closeRealmInstance(mRealm)
        return null
    }

    /**
     * Returns null for an unknown id, which createOrUpdateItem and createOrUpdateNodeShare answer
     * by creating a placeholder user.
     */
    fun getUser(userID: String, realm: Realm): User? {
        return realm.where(User::class.java)
                .equalTo("uuid", userID)
                .findFirst()
    }

    fun getUserByMail(mailUSer: String, realm: Realm): User? {
        return realm.where(User::class.java)
                .equalTo("email", mailUSer)
                .findFirst()
    }
    //endregion

    fun getRootNodeID(realm: Realm): String? {
        // Takes the first item whose rootType is "local"; with none stored the result is null and
        // the folder queries then compare parentNodeUUID with null.
        val rootNode =  realm.where(Item::class.java)
                .equalTo("rootType", "local")
                .findFirst()

        return rootNode?.nodeId
    }

    //region NodeShares Management
    fun getAllNodeSharesForNode(nodeID: String, realm: Realm): RealmResults<NodeShare> {
        return realm.where(NodeShare::class.java)
                .equalTo("nodeId", nodeID)
                .findAll()
    }

    fun getNodeShare(nodeID: String, userID: String, realm: Realm): NodeShare? {
        // Builds the composite share id, so node "n1" and user "u7" give "n1_u7", the same id
        // createOrUpdateNodeShare creates.
        return realm.where(NodeShare::class.java)
                .equalTo("uuid", nodeID + "_" + userID)
                .findFirst()
    }

    fun getNodeShareByUUID(shareUUID: String, realm: Realm): NodeShare? {
        return realm.where(NodeShare::class.java)
                .equalTo("uuid", shareUUID)
                .findFirst()
    }

    fun getAllNodeShare(realm: Realm): RealmResults<NodeShare> {
        return realm.where(NodeShare::class.java)
                .findAll()
    }

    fun setNodeShareDirectAcl(nodeShareId: String, acl: Int): NodeShare? {
        val mRealm = getRealmInstance()
        // The transaction begins before the lookup and commits even when no share matches, leaving
        // data unchanged and returning null.
        mRealm.beginTransaction()

        val nodeShare = getNodeShareByUUID(nodeShareId, mRealm)
        if (nodeShare != null) {
            nodeShare.aclDirect = (acl)
            mRealm.copyToRealmOrUpdate(nodeShare)
        }
        mRealm.commitTransaction()
        closeRealmInstance(mRealm)

        return nodeShare
    }

    @Throws(JSONException::class)
    fun createOrUpdateNodeShare(data: JSONObject): NodeShare? {
        val mRealm = getRealmInstance()
        var user: User? = null
        // target carries the id of the user the node is shared with; that user is resolved before
        // the transaction, as in createOrUpdateItem.
        if (data.has("target")) {
            val userUUID = data.getString("target")
            val userJson = JSONObject()
            userJson.put("userId", userUUID)
            user = getUser(userUUID, mRealm)
            if (user == null) {
                user = createOrUpdateUser(userJson)
            }
        }

        mRealm.beginTransaction()
        var nodeShare: NodeShare? = null
        if (data.has("nodeId") && user != null) {
            // Share ids are built as "<nodeId>_<userId>"
            val nodeShareUUID = data.getString("nodeId") + "_" + user.uuid
            nodeShare = getNodeShare(data.getString("nodeId"), user.uuid, mRealm)

            if (nodeShare == null) {
                nodeShare = mRealm.createObject(NodeShare::class.java, nodeShareUUID)
            }

            if (data.has("nodeId")) { nodeShare.nodeId = data.getString("nodeId") }
            if (data.has("target")) { nodeShare.userId = data.getString("target") }
            // Absent keys keep their stored values, so a partial payload changes only the ACL or
            // date fields it carries.
            if (data.has("aclDirect")) { nodeShare.aclDirect = data.getInt("aclDirect") }
            if (data.has("aclParent")) { nodeShare.aclParent = data.getInt("aclParent") }
            if (data.has("shareDate")) { nodeShare.date = data.getLong("shareDate") }

            nodeShare.lastServerReceptionDate = System.currentTimeMillis()
            mRealm.copyToRealmOrUpdate(nodeShare)
            mRealm.commitTransaction()
            closeRealmInstance(mRealm)

            return nodeShare
        }

        mRealm.cancelTransaction()
        closeRealmInstance(mRealm)
        return null
    }

    fun deleteOldNodeShared(nodeId: String, date: Long) {
        val mRealm = getRealmInstance()
        mRealm.beginTransaction()
        // Removes the node's shares stamped earlier than date. With date taken before a batch of
        // createOrUpdateNodeShare calls, refreshed shares carry later stamps and stay: with stamps
        // 1000 and 5000 and date 3000, only the 1000 share is deleted.
        mRealm.where(NodeShare::class.java)
                .equalTo("nodeId", nodeId).and()
                .lessThan("lastServerReceptionDate", date)
                .findAll()
                .deleteAllFromRealm()

        mRealm.commitTransaction()
        closeRealmInstance(mRealm)
    }
    //endregion

    //region ItemShareLink Management
    fun getItemShareLink(nodeID: String, realm: Realm): ItemShareLink? {
        return realm.where(ItemShareLink::class.java).equalTo("nodeID", nodeID).findFirst()
    }

    @Throws(JSONException::class)
    fun createOrUpdateItemShareLink(data: JSONObject): ItemShareLink? {
        val mRealm = getRealmInstance()

        mRealm.beginTransaction()
        var itemShareLink: ItemShareLink? = null
        if (data.has("nodeId")) {
            itemShareLink = getItemShareLink(data.getString("nodeId"), mRealm)
            if (itemShareLink == null) {
                itemShareLink = mRealm.createObject(ItemShareLink::class.java, data.getString("nodeId"))
            }
            if (data.has("publicLink")) {
                itemShareLink.publicLink = data.getString("publicLink")
            }
            if (data.has("link")) {
                itemShareLink.link = data.getString("link")
            }
            if (data.has("public")) {
                itemShareLink.publicAccess = data.getBoolean("public")
            }
            if (data.has("creationDate")) {
                itemShareLink.creationData = data.getLong("creationDate")
            }
            // Unlike the other fields, password and expireDate are cleared when their keys are
            // absent, so a link whose latest data has neither loses the old values.
            if (data.has("password")) {
                itemShareLink.password = data.getString("password")
            } else {
                itemShareLink.password = null
            }
            if (data.has("expireDate")) {
                itemShareLink.expireDate = data.getLong("expireDate")
            } else {
                itemShareLink.expireDate = null
            }
            if (data.has("ownerId")) {
                itemShareLink.ownerId = data.getString("ownerId")
            }
            mRealm.copyToRealmOrUpdate(itemShareLink)
            mRealm.commitTransaction()
            closeRealmInstance(mRealm)

            return itemShareLink
        }

        closeRealmInstance(mRealm)
        return null
    }

    fun deleteItemSharesLinkForNode(nodeID: String): Boolean {
        val mRealm = getRealmInstance()
        mRealm.beginTransaction()
        // Returns false when the node had no share link stored.
        val hasItemDeleted = mRealm.where(ItemShareLink::class.java)
                .equalTo("nodeID", nodeID)
                .findAll().deleteAllFromRealm()
        mRealm.commitTransaction()
        closeRealmInstance(mRealm)

        return hasItemDeleted
    }
    //endregion

    fun getItemSearch(nodeName: String, realm: Realm): RealmResults<Item> {
        val orderFilter = Utils.getOrderEnumFromIdentifier(PreferencesManager.getOrderListSelection())
        // Case-insensitive substring match on name across all items, so "rep" matches
        // "Report.pdf"; deleted and temporary items are included and sorted by the shared keys.
        return realm.where(Item::class.java)
                .contains("name", nodeName, Case.INSENSITIVE)
                .sort(arrayOf("isTemporary", "deleted", "nodeType", orderFilter.value),
                        arrayOf(Sort.DESCENDING, Sort.ASCENDING, Sort.DESCENDING, orderFilter.order))
                .findAll()
    }
}
