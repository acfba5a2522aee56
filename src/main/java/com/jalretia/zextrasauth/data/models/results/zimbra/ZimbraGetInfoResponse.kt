/*
 * The user fields that ZimbraRemoteDataSource.getInfo extracts from a GetInfoResponse.
 */
package com.jalretia.zextrasauth.data.models.results.zimbra

data class ZimbraGetInfoResponse(
    val userId: String,
    val email: String,
    val fullName: String?,
    val screenLockRequired: Boolean
)
