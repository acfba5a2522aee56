/*
 * Session helpers: one connects the web socket unless it is already connected; the other opens the
 * main screen once and records that initial setup is done.
 */
package com.jalretia.drive.Utils

import com.jalretia.drive.Activities.Main.MainActivity
import com.jalretia.drive.Application.DriveApplication
import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.drive.Managers.WSManager

object AuthUtils {
    fun initAuthenticatedSession() {
        if (!WSManager.isConnected()){
            WSManager.connectSocket();
        }
    }

    fun manageInitialSetup() {
        if (!PreferencesManager.getInitialSetupDone()) {
            MainActivity.start(DriveApplication.getDriveContext())
            // The flag is saved after the launch, so later calls skip it.
            PreferencesManager.setInitialSetupDone(true)
        }
    }
}
