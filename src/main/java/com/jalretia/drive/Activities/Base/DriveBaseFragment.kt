/*
 * Fragment counterpart of the base activity: it holds a Realm instance and listens for network
 * events. Whichever of onAttach, onCreateView or onActivityCreated runs first allocates the
 * instance, and the isInitialized guards make the later ones skip it. The listener is added in
 * onActivityCreated and removed in onDestroy, where the instance is also closed.
 */
package com.jalretia.drive.Activities.Base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.jalretia.drive.Managers.Network.NetworkUtils
import com.jalretia.drive.Managers.Network.NetworkUtilsInterface
import com.jalretia.drive.Managers.RealmManager

import io.realm.Realm

open class DriveBaseFragment : Fragment(), NetworkUtilsInterface {
     companion object {
          const val TAG = "DriveBaseFragment"
     }

     lateinit var realm: Realm

     override fun onAttach(context: Context) {
          super.onAttach(context)
          // Guarded so that a later lifecycle callback does not take a second instance, which
          // onDestroy would never close because it closes only the one in the field.
          if (!::realm.isInitialized) {
               Log.e(TAG, "Realm instance allocated!")
               realm = RealmManager.getRealmInstance()
          }
     }

     override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
          if (!::realm.isInitialized) {
               Log.e(TAG, "Realm instance allocated!")
               realm = RealmManager.getRealmInstance()
          }
          return super.onCreateView(inflater, container, savedInstanceState)
     }

     override fun onActivityCreated(savedInstanceState: Bundle?) {
          super.onActivityCreated(savedInstanceState)
          if (!::realm.isInitialized) {
               Log.e(TAG, "Realm instance allocated!")
               realm = RealmManager.getRealmInstance()
          }
          // Registration happens only here, so a fragment destroyed before onActivityCreated runs
          // still calls removeListener without ever having been added.
          NetworkUtils.addListener(this)
     }

     override fun onDestroy() {
          super.onDestroy()
          NetworkUtils.removeListener(this)
          Log.e(TAG, "Realm instance closed!")
          RealmManager.closeRealmInstance(realm)
     }
}
