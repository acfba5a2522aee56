/*
 * Realm record of an item's share link, keyed by node ID, holding the links, public access flag,
 * password, creation and expiry times, and owner.
 */
package com.jalretia.drive.Models.Realm

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ItemShareLink : RealmObject() {

    @PrimaryKey
    var nodeID: String = ""
    var publicLink: String? = ""
    var link: String? = ""
    var publicAccess: Boolean? = null
    var creationData: Long? = 0
    var password: String? = null
    var expireDate: Long? = 0
    var ownerId: String? = null
}
