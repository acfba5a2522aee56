/*
 * Sets up process-wide state when the app starts: it fills the companion's static references,
 * applies the saved theme, opens and compacts the local Realm database, wires authentication
 * callbacks, and configures uploads and the image viewer. Later steps read the statics that are
 * set first, so their order in onCreate matters. Other classes reach the context, application and
 * current activity through the companion.
 */
package com.jalretia.drive.Application

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ProcessLifecycleOwner

import com.github.piasy.biv.BigImageViewer
import com.github.piasy.biv.loader.glide.GlideImageLoader
import com.google.firebase.analytics.FirebaseAnalytics
import com.jalretia.drive.Events.GlobalUploadBroadcastReceiver
import com.jalretia.drive.Managers.FileManager
import com.jalretia.drive.Managers.Network.NetworkManager
import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Managers.WSManager
import com.jalretia.drive.R
import com.jalretia.drive.Utils.AuthUtils
import com.jalretia.drive.Utils.ZxAuthProvider
import com.jalretia.zextrasauth.ZxAuth
import com.jalretia.zextrasauth.ZxAuthConfig

import dagger.hilt.android.HiltAndroidApp

import io.realm.Realm

import javax.inject.Inject

import net.gotev.uploadservice.UploadServiceConfig
import net.gotev.uploadservice.observer.request.GlobalRequestObserver
import net.gotev.uploadservice.okhttp.OkHttpStack

@HiltAndroidApp(Application::class)
class DriveApplication : Hilt_DriveApplication() {

    val TAG = "DriveApplication"

    @Inject
    lateinit var zxAuth: ZxAuth

    override fun onCreate() {
        super.onCreate()
        // These assignments come first because getDriveContext() and getCurrentActivity() read
        // them, and both are used later in onCreate and by DriveAppObserver.
        application = this
        context = applicationContext
        activityLifeCycleCallbackImplementation = ActivityLifeCycleCallbackImplementation()
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        AppCompatDelegate.setDefaultNightMode(
            PreferencesManager.getSelectedTheme()
        )

        Realm.init(applicationContext)
        val config = Realm.getDefaultConfiguration()
        // Without a default configuration onCreate returns here, so none of the auth, lifecycle,
        // upload or viewer setup below runs.
        if (config != null) {
            Realm.compactRealm(config)
        } else {
            return
        }

        ZxAuthProvider.init(zxAuth)
        // On sign-out the callbacks wipe preferences, every Realm object and the download
        // directory. When authentication is missing they only close an open socket and mark
        // initial setup as not done.
        ZxAuthConfig.init(
            application = this,
            onAuthenticationInitialization = { AuthUtils.initAuthenticatedSession() },
            onAuthenticationDestroyed = {
                PreferencesManager.clearSharedPreferences()
                RealmManager.dropAll()
                FileManager.clearDownloadDirectory()
            },
            onAuthenticationMissing = {
                if (WSManager.isConnected()) WSManager.disconnectSocket()
                PreferencesManager.setInitialSetupDone(false)
            }
        )


        // Registers the observer that reacts to the whole process entering the foreground or
        // background, separate from the per-activity callbacks registered next.
        ProcessLifecycleOwner.get().lifecycle.addObserver(DriveAppObserver())
        registerActivityLifecycleCallbacks(activityLifeCycleCallbackImplementation)

        FileManager.clearTempFilesDirectory()
        createUploadNotificationChannel()

        // The channel id must match the one created in createUploadNotificationChannel, which runs
        // just before this.
        UploadServiceConfig.initialize(this, "notification_channel_upload", false)
        UploadServiceConfig.setHttpStack(OkHttpStack(NetworkManager.client))

        BigImageViewer.initialize(GlideImageLoader.with(getDriveContext()))

        FileManager.manageTemporaryFiles()
        RealmManager.deleteAllTemporaryItems()
        GlobalRequestObserver(this, GlobalUploadBroadcastReceiver())
    }

    private fun createUploadNotificationChannel() {
        // Notification channels exist only from API 26 (Oreo); on older versions no channel is
        // made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "notification_channel_upload",
                this.getString(R.string.upload_notifications),
                NotificationManager.IMPORTANCE_LOW
            )
            val manager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    companion object {

        /**
         * These lateinit fields are set in onCreate; reading them earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var context: Context
        lateinit var application: Application
        lateinit var activityLifeCycleCallbackImplementation: ActivityLifeCycleCallbackImplementation
        lateinit var firebaseAnalytics: FirebaseAnalytics

        fun getDriveContext(): Context {
            return context
        }

        fun getCurrentActivity(): Activity? {
            return activityLifeCycleCallbackImplementation.getCurrentActivity()
        }

        val applicationIstance: Application
            get() = application
    }
}
