// Stand-in: replaces android-upload-service 4 (net.gotev:uploadservice, not served in that version): uploads with OkHttp.
package net.gotev.uploadservice

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper

import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import net.gotev.uploadservice.okhttp.OkHttpStack

import okhttp3.Call

import java.util.concurrent.ConcurrentHashMap

object UploadServiceConfig {
    const val ACTION_CANCEL = "net.gotev.uploadservice.action.cancel"
    const val EXTRA_UPLOAD_ID = "uploadId"

    internal lateinit var context: Application
    internal lateinit var notificationChannel: String
    /**
     * Unlike the library, which has a HurlStack by default, this stub has no default stack, so
     * setHttpStack must run before any upload reads it.
     */
    internal lateinit var stack: OkHttpStack
    internal val observers = mutableListOf<RequestObserverDelegate>()
    internal val running = ConcurrentHashMap<String, Call>()
    internal val mainHandler = Handler(Looper.getMainLooper())

    fun initialize(context: Application, defaultNotificationChannel: String, debug: Boolean) {
        this.context = context
        notificationChannel = defaultNotificationChannel
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                running[intent.getStringExtra(EXTRA_UPLOAD_ID)]?.cancel()
            }
        }
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, IntentFilter(ACTION_CANCEL), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, IntentFilter(ACTION_CANCEL))
        }
    }

    fun setHttpStack(httpStack: OkHttpStack) {
        stack = httpStack
    }
}
