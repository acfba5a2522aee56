/*
 * Realm record of one user's share of a node. Each ACL property maps its raw integer code through
 * Utils.getAclTypeByCode. The combined acl is derived from the sum of the parent and direct codes.
 */
package com.jalretia.drive.Models.Realm

import com.jalretia.drive.Utils.Enums
import com.jalretia.drive.Utils.Utils

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * This class is used to define a share between user and node.
 */
open class NodeShare : RealmObject() {

    @PrimaryKey
    var uuid: String = ""
    var userId: String? = null
    var nodeId: String? = null
    var aclDirect: Int = 0

    var aclParent: Int = 0
    var date: Long? = null
    var lastServerReceptionDate: Long? = null

    val aclDirectType: Enums.ACLType
        get() = Utils.getAclTypeByCode(aclDirect)

    val aclParentType: Enums.ACLType
        get() = Utils.getAclTypeByCode(aclParent)

    /**
     * The codes are added before mapping, so aclParent 2 and aclDirect 1 are looked up as code 3.
     */
    val acl: Enums.ACLType
        get() = Utils.getAclTypeByCode(aclParent + aclDirect)
}
