/*
 * Bound service that gives the system the binder of one Authenticator made per service instance.
 */
package com.jalretia.drive.Services

import android.app.Service
import android.content.Intent
import android.os.IBinder

class AuthenticatorService : Service() {
    private lateinit var mAuthenticator: Authenticator;

    override fun onCreate() {
        mAuthenticator = Authenticator(this)
    }

    override fun onBind(intent: Intent?): IBinder {
        // onCreate runs before onBind, so the lateinit field is set here.
        return mAuthenticator.iBinder;
    }
}
