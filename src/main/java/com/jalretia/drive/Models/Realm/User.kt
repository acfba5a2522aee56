/*
 * Realm-stored user keyed by uuid; the avatar color and display name are computed from stored
 * fields on each read, not stored.
 */
package com.jalretia.drive.Models.Realm

import com.jalretia.drive.Utils.Utils
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class User : RealmObject() {

    @PrimaryKey
    var uuid: String = "";
    var email: String? = null;
    var name: String? = null;
    var profilePicURL: String? = null;

    val avatarColor: Int
        get() {
            return Utils.calculateColor(uuid);
        }

    val userName: String
        get() {
            return "$name\n$email";
        }

    fun isComplete(): Boolean {
        // A null or empty email gives false; any other email, even one of only spaces, counts as
        // complete.
        return !(email?.isEmpty() ?: true);
    }
}
