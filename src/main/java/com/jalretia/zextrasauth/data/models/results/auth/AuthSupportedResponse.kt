/*
 * A Gson-mapped reply that gives a domain, an API version range, auth methods and a two-factor
 * flag. The raw system type string is kept private and read only through systemType.
 */
package com.jalretia.zextrasauth.data.models.results.auth

import com.google.gson.annotations.SerializedName

data class AuthSupportedResponse (
    var domain:String,
    var minApiVersion:Int,
    var maxApiVersion:Int,
    var authMethods:ArrayList<String> = arrayListOf(),

    @SerializedName("systemType")
    private var _systemType:String? = null,

    var twoFactorsEnabled:Boolean = false
) {
    enum class SystemType(val value:String) {
        ZIMBRA("zimbra"),
        SUITE("jalretia"),
        CARBONIO("carbonio")
    }

    // Unknown or missing system types are treated as ZIMBRA
    val systemType:SystemType
        get() {
            // Matching is exact. "carbonio" gives CARBONIO, while "Carbonio" matches nothing and
            // ends at ZIMBRA.
            SystemType.values().forEach {
                if(it.value == this._systemType) {
                    return it
                }
            }
            return SystemType.ZIMBRA
        }
}
