/*
 * Keeps one Realm instance open for the lifetime of each activity that extends it, and registers
 * the activity as a network listener. The instance is taken in onCreate. It is replaced in onStart
 * or onResume only if it has been closed in the meantime. It is closed in onDestroy, where the
 * listener is also removed.
 */
package com.jalretia.drive.Activities.Base

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.jalretia.drive.Managers.Network.NetworkUtils
import com.jalretia.drive.Managers.Network.NetworkUtilsInterface
import com.jalretia.drive.Managers.RealmManager

import io.realm.Realm

open class DriveBaseActivity : AppCompatActivity(), NetworkUtilsInterface {
     /**
      * Set in onCreate, so subclasses may use it only after calling super.onCreate.
      */
     lateinit var realm: Realm

     override fun onCreate(savedInstanceState: Bundle?) {
          super.onCreate(savedInstanceState)
          NetworkUtils.addListener(this)
          Log.e("ActivityCreate", "Realm instance allocated!")
          realm = RealmManager.getRealmInstance()
     }

     override fun onStart() {
          super.onStart()
          if (realm.isClosed) {
               Log.e("ActivityStart", "Realm instance was closed, allocating a new one...")
               realm = RealmManager.getRealmInstance()
          }
     }

     override fun onResume() {
          super.onResume()
          if (realm.isClosed) {
               Log.e("ActivityResume", "Realm instance was closed, allocating a new one...")
               realm = RealmManager.getRealmInstance()
          }
     }

     override fun onDestroy() {
          super.onDestroy()
          NetworkUtils.removeListener(this)
          Log.e("ActivityDestroy", "Realm instance closed!")
          RealmManager.closeRealmInstance(realm)
     }
}
