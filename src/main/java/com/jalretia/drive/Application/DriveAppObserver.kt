/*
 * Reacts to the whole app moving to the foreground or background. On start it checks session
 * validity unless a login screen is showing, then either starts the authenticated session or drops
 * the websocket. On stop it drops the websocket and clears share files.
 */
package com.jalretia.drive.Application

import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.jalretia.drive.Managers.FileManager
import com.jalretia.drive.Managers.WSManager
import com.jalretia.drive.Utils.AuthUtils
import com.jalretia.drive.Utils.ZxAuthProvider
import com.jalretia.zextrasauth.extensions.isLoginActivity

class DriveAppObserver : LifecycleObserver {

    private val TAG = "DriveAppObserver"

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        val activity = DriveApplication.getCurrentActivity()
        // A null current activity still runs the validity check.
        if (activity == null || !activity.isLoginActivity()) {
            ZxAuthProvider.manageSessionValidity()
        }
        if (ZxAuthProvider.appIsLoggedIn()) {
            AuthUtils.initAuthenticatedSession()
        } else {
            WSManager.disconnectSocket()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        Log.d(TAG, "BACKGROUND!")
        WSManager.disconnectSocket()
        FileManager.clearShareFiles()
    }
}
