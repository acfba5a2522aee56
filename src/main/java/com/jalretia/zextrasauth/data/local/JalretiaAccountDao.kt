/*
 * Keeps saved accounts through content providers rather than the database: this app's URI holds
 * its own account, and one URI per Enums.JalretiaApps entry is read when listing all apps'
 * accounts. updateData takes every field except the password from PreferencesDao, so those
 * preferences must already describe the signed-in user.
 */
package com.jalretia.zextrasauth.data.local

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.jalretia.zextrasauth.ZxAuthConfig
import com.jalretia.zextrasauth.common.Enums
import com.jalretia.zextrasauth.data.models.JalretiaAccount
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * The saved accounts, through the accounts content provider (Providers.Provider). The calling app
 * keeps one account: the last one signed in.
 */
class JalretiaAccountDao @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferencesDao: PreferencesDao
) {
    /**
     * Read on each access, so every call uses the URI that ZxAuthConfig.callingApp gives at that
     * moment.
     */
    private val uri: Uri
        get() = ZxAuthConfig.callingApp.getContentUri()

    fun updateData(password: String) {
        val values = ContentValues().apply {
            put("uuid", preferencesDao.userUUID)
            put("email", preferencesDao.email)
            put("password", password)
            put("server", preferencesDao.server)
            put("fullName", preferencesDao.fullName)
            put("loginWithQRCode", preferencesDao.loginWithQRCode)
        }
        // An update count of zero means no row matched. Existing rows are then deleted and a new
        // row is inserted, and only that inserted row gets a creationDate.
        if (context.contentResolver.update(uri, values, null, arrayOf(preferencesDao.userUUID)) == 0) {
            removeAll()
            values.put("creationDate", System.currentTimeMillis())
            context.contentResolver.insert(uri, values)
        }
    }

    /**
     * Null when the provider returns no rows or cannot be queried.
     */
    fun getCurrent(): JalretiaAccount? = query(uri).firstOrNull()

    /**
     * An app whose provider fails to answer adds nothing to the list.
     */
    fun getAll(): List<JalretiaAccount> = Enums.JalretiaApps.values().flatMap { query(it.getContentUri()) }

    fun removeAll() {
        query(uri).forEach { context.contentResolver.delete(uri, null, arrayOf(it.uuid)) }
    }

    // Another app's provider may be missing or closed to this app: it then holds no accounts here
    private fun query(uri: Uri): List<JalretiaAccount> =
        runCatching { context.contentResolver.query(uri, null, null, null, null) }.getOrNull()?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.toAccount() else null }.toList()
        } ?: emptyList()

    /**
     * A null fullName becomes an empty string, and loginWithQRCode is true only for a stored 1.
     */
    private fun Cursor.toAccount() = JalretiaAccount(
        getString(getColumnIndexOrThrow("uuid")),
        getString(getColumnIndexOrThrow("email")),
        getString(getColumnIndexOrThrow("password")),
        getString(getColumnIndexOrThrow("server")),
        getString(getColumnIndexOrThrow("fullName")) ?: "",
        getInt(getColumnIndexOrThrow("loginWithQRCode")) == 1
    )
}
