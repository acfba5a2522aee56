/*
 * Opens the SQLite file JalretiaAuth.db at schema version 1 and creates the JalretiaAuth table
 * only when the file is first created. The column names are the keys JalretiaAccountDao writes
 * into ContentValues and reads back from cursors.
 */
package com.jalretia.zextrasauth.data.local

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The accounts database behind Providers.Provider: one table, JalretiaAuth.
 */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "JalretiaAuth.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE JalretiaAuth (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, email TEXT, " +
                "password TEXT, server TEXT, fullName TEXT, loginWithQRCode INTEGER, creationDate INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
