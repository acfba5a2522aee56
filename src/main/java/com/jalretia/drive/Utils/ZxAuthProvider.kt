/*
 * Exposes one ZxAuth instance app-wide for login checks, session refresh and logout. Call init
 * first: zxAuth is lateinit, so any member used earlier throws. Fire-and-forget calls launch on
 * the main thread under a SupervisorJob, so one failed launch doesn't cancel the others.
 */
package com.jalretia.drive.Utils

import android.content.Context
import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.zextrasauth.ZxAuth
import com.jalretia.zextrasauth.data.Result
import com.jalretia.zextrasauth.data.local.PreferencesDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object ZxAuthProvider {
    private lateinit var zxAuth: ZxAuth

    // Always read from ZxAuth; assigning a value has no effect
    var preferencesDao: PreferencesDao
        get() = zxAuth.preferencesDao
        set(_) {}

    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    fun init(zxAuth: ZxAuth) {
        this.zxAuth = zxAuth
    }

    fun appLoginError(error: String) {
        zxAuth.appLoginError(error)
    }

    fun appIsLoggedIn() : Boolean{
        // Counts as logged in only if ZxAuth has a session and the app's initial setup is also
        // done.
        return zxAuth.appIsLoggedIn() && PreferencesManager.getInitialSetupDone()
    }

    fun manageSessionValidity(){
        // Until setup is done, the login screen is shown and the session check is skipped.
        if(!PreferencesManager.getInitialSetupDone()){
            zxAuth.showLogin(immediateDismiss = false)
            return
        }
        coroutineScope.launch {
            zxAuth.manageSessionValidity()
        }

    }

    suspend fun manageSessionUpdate() : Result<Unit>{
        return zxAuth.manageSessionUpdate()
    }

    fun tryToUpdateSession(){
        coroutineScope.launch {
            // The Result is dropped here; callers who need it use manageSessionUpdate.
            zxAuth.manageSessionUpdate()
        }
    }

    fun performLogout(context: Context){
        zxAuth.performLogout(context)
    }

}
