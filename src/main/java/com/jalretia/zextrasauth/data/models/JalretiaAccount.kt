/*
 * One saved account, as JalretiaAccountDao reads it from a cursor.
 */
package com.jalretia.zextrasauth.data.models

data class JalretiaAccount(
    val uuid: String,
    val email: String,
    val password: String,
    val server: String,
    val fullName: String,
    val loginWithQRCode: Boolean
)
