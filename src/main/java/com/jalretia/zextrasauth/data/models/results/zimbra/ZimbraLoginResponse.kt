/*
 * The product name and the ZM_AUTH_TOKEN cookie that the AuthRequest call yields.
 */
package com.jalretia.zextrasauth.data.models.results.zimbra

data class ZimbraLoginResponse(
    val productName: String?,
    val zimbraToken: String?
)
