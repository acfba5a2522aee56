/*
 * Turns the OkDownload callbacks for one task into a single Android notification that is updated
 * in place, and passes the same states to FilePreview and to every entry in
 * FileManager.DOWNLOAD_LISTENERS. The `manager` and `builder` fields are lateinit and every
 * callback uses them, so initNotification must run before the task starts. setAction only has an
 * effect if it is called before initNotification. Each callback opens a Realm instance, looks up
 * the stored item by the task tag, and closes the instance again. infoReady records the expected
 * size that progress draws against. taskEnd styles the final notification and posts it, together
 * with the optional end runnable, 1500 ms later on the main thread.
 */
package com.jalretia.drive.Events

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.breakpoint.BlockInfo
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend
import com.jalretia.drive.Application.DriveApplication
import com.jalretia.drive.Managers.FileManager
import com.jalretia.drive.Managers.Network.NetworkUtils
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Enums
import com.jalretia.drive.Utils.Utils
import com.jalretia.zextrasfilepreview.FilePreview

import java.io.File

import javax.net.ssl.SSLPeerUnverifiedException

/**
 * Used to receive callbacks from the
 * OkDownload library. Offers method to handle the download lifecycle.
 * @see DownloadTask
 */
class DownloadNotificationListener
    /**
     * @param share True if you want to share the file after the download complete.
     * @param openWith True if you want to open the file with an intent.
     */(
    /** Are you using this class to download files in Simple-Download mode? */
    val simpleDownload: Boolean = false,
    /** Are you going to share the file after the download complete? */
    val share: Boolean = false,
    /** Are you going to open the file with an intent?  */
    val openWith: Boolean = false) : DownloadListener4WithSpeed() {

    /** Download notification manager  */
    private lateinit var manager: NotificationManager
    /** Notification builder  */
    private lateinit var builder: NotificationCompat.Builder
    /** Application context  */
    private var context: Context
    /** Notification Action, set by an external class  */
    private var action: NotificationCompat.Action? = null
    /** Total file length, used for the progress  */
    private var totalLength = 0
    /** Run after the download ends  */
    private var taskEndRunnable: Runnable? = null

    init {
        context = DriveApplication.getDriveContext()
        // Keeps only the application context, since the listener lives for the whole download
        // rather than for one screen.
        context = context.applicationContext
    }

    fun attachTaskEndRunnable(taskEndRunnable: Runnable) {
        // The runnable is read only inside the delayed block in taskEnd, so releasing it within
        // those 1500 ms still prevents it from running.
        this.taskEndRunnable = taskEndRunnable
    }

    fun releaseTaskEndRunnable() {
        this.taskEndRunnable = null
    }

    fun setAction(action: NotificationCompat.Action) {
        // The action is read only in initNotification, so setting it later does not add it to a
        // builder that already exists.
        this.action = action
    }

    /** Used to set up notification. Create notification channel after Android Oreo.  */
    fun initNotification(fileName: String) {
        // On Android O and above the channel must exist before notifications posted on the
        // "download_channel" id are shown.
        manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val name = context.getString(R.string.downloads_channel)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel("download_channel", name, importance)
            manager.createNotificationChannel(mChannel)
        }
        builder = NotificationCompat.Builder(context, "download_channel")

        // setOnlyAlertOnce keeps the many progress updates that replace this notification from
        // alerting again each time.
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle(fileName)
                .setSmallIcon(R.drawable.ic_eva_cloud_download_outline)
        if (action != null) {
            builder.addAction(action!!)
        }

    }

    override fun taskStart(task: DownloadTask) {
        Log.d("NotificationActivity", "taskStart")
        // The total length is not known yet, so setProgress(0, 0, true) shows an indeterminate
        // bar.
        builder.setTicker("taskStart")
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentText(context.getString(R.string.download_task_started))
                .setProgress(0, 0, true)
        // Every callback notifies with task.id, so each update replaces this same notification
        // instead of adding a new one.
        manager.notify(task.id, builder.build())
    }

    override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: Map<String, List<String>>) {
        builder.setTicker("connectStart")
                .setContentText(context.getString(R.string.starting_download))
                .setProgress(0, 0, true)
                .setSmallIcon(R.drawable.ic_eva_cloud_download_outline)
        manager.notify(task.id, builder.build())
        // FILE PREVIEW - DOWNLOAD START
        val realm = RealmManager.getRealmInstance()
        // If the tag has no stored item, an empty path and an empty node id are passed to
        // FilePreview and to the listeners.
        val item = RealmManager.getItem(task.tag.toString(), realm)
        FilePreview.setState((item?.getFilePath() ?: ""), "START")
        // END FILE PREVIEW
        for (dmi in FileManager.DOWNLOAD_LISTENERS)
            dmi.onDownloadState(item?.nodeId ?: "", Enums.DownloadState.START)
        // The instance is closed only after the item's path and node id have been read.
        RealmManager.closeRealmInstance(realm)
    }

    override fun connectEnd(task: DownloadTask, blockIndex: Int, responseCode: Int,
                            responseHeaderFields: Map<String, List<String>>) {
        // Manage preview check
        val realm = RealmManager.getRealmInstance()
        val item = RealmManager.getItem(task.tag.toString(), realm)
        val filepath = item?.getFilePath() ?: ""
        val file = File(filepath)
        // The condition is false only when share and openWith are both set, so the check below
        // runs for every other combination of flags.
        if (!share || !openWith) {
            if (file.exists()) {
                // The check applies only when a local ".pdf" file already exists. If the first
                // Content-Type value does not contain "pdf", for example "text/html", the response
                // is treated as no usable preview.
                if (file.extension == "pdf") {
                    val contentType = responseHeaderFields["Content-Type"]
                    if (contentType != null) {
                        if (!contentType.first().contains("pdf")) {
                            Log.e("DownloadNL", "DOWNLOAD ERROR")
                            // An item kept offline loses its offline mode and the user sees a
                            // toast. Any other item is marked as a preview error. In both cases
                            // the local file is then deleted.
                            if (item != null && item.offline) {
                                RealmManager.setItemOfflineMode(item.nodeId, false)
                                Toast.makeText(context, context.getString(R.string.cannot_sync_prev_not_available),
                                        Toast.LENGTH_LONG).show()
                            } else {
                                FilePreview.setState(item?.getFilePath() ?: return, "PREVIEW_ERROR")
                                NetworkUtils.managePreviewNotAvailable(item.nodeId)
                            }
                            file.delete()
                        }
                    }
                }
            }
        }
        RealmManager.closeRealmInstance(realm)
    }

    override fun infoReady(task: DownloadTask, info: BreakpointInfo, fromBreakpoint: Boolean, model: Listener4SpeedAssistExtend.Listener4SpeedModel) {
        Log.d("NotificationActivity", "infoReady " + info + " " + fromBreakpoint)
        // Get the total file length for progress.
        val realm = RealmManager.getRealmInstance()
        val item = RealmManager.getItem(task.tag.toString(), realm)
        RealmManager.closeRealmInstance(realm)
        // Falls back to 0 when the item or its size is missing. The size comes from the stored
        // item, not from the BreakpointInfo.
        totalLength = item?.size?.toInt() ?: 0
    }

    override fun progress(task: DownloadTask, currentOffset: Long, taskSpeed: SpeedCalculator) {
        Log.d("NotificationActivity", "progress $currentOffset")
        // Builds text of the form current size "of" total size, followed by the speed. With
        // totalLength 2000 and currentOffset 500, the determinate bar stands at a quarter of its
        // maximum.
        builder.setContentText(Utils.fromBytesToSizeString(currentOffset) + " of " +
                Utils.fromBytesToSizeString(totalLength.toLong()) + " - " + taskSpeed.speed())
                .setSmallIcon(R.drawable.ic_eva_cloud_download_outline)
                .setColor(Color.BLUE)
                .setProgress(totalLength, currentOffset.toInt(), false)
                .setOngoing(true)
        manager.notify(task.id, builder.build())
        // FILE PREVIEW - DOWNLOAD PROGRESS
        val realm = RealmManager.getRealmInstance()
        val item = RealmManager.getItem(task.tag.toString(), realm)
        // FilePreview and every download listener get the same value from
        // Utils.getDownloadProgress(totalLength, currentOffset).
        FilePreview.setProgress((item?.getFilePath() ?: ""), Utils.getDownloadProgress(totalLength.toLong(), currentOffset))
        // END FILE PREVIEW
        for (dmi in FileManager.DOWNLOAD_LISTENERS)
            dmi.onDownloadProgress(item?.nodeId ?: "", Utils.getDownloadProgress(totalLength.toLong(), currentOffset))
        RealmManager.closeRealmInstance(realm)
    }

    // The per-block callbacks have empty bodies, so progress is reported only once per task
    // through progress.
    override fun blockEnd(task: DownloadTask, blockIndex: Int, info: BlockInfo, blockSpeed: SpeedCalculator) {

    }

    override fun progressBlock(task: DownloadTask, blockIndex: Int, currentBlockOffset: Long, blockSpeed: SpeedCalculator) {

    }

    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, taskSpeed: SpeedCalculator) {
        Log.d("NotificationActivity", "taskEnd " + cause + " " + realCause)
        val realm = RealmManager.getRealmInstance()
        val item = RealmManager.getItem(task.tag.toString(), realm)
        // The tag leaves FileManager.downloadList for every end cause, before the cause is
        // examined.
        FileManager.downloadList.remove(task.tag.toString())
        // End causes not handled below leave the builder as it was, apart from the cleared
        // actions, and still get the delayed notify.
        when (cause) {
            EndCause.COMPLETED -> {
                builder.setProgress(0, 0, false)
                        .setContentText(context.getString(R.string.download_complete))
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_eva_checkmark_circle_outline)
                        .setColor(Color.GREEN)
                // In simple-download mode, tapping the finished notification fires an
                // ACTION_GET_CONTENT intent aimed at the public Downloads directory.
                // FLAG_ACTIVITY_NEW_TASK is set because the intent is started from the application
                // context.
                if (simpleDownload) {
                    val selectedUri = Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath)
                    val fileIntent = Intent(Intent.ACTION_GET_CONTENT)
                    fileIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    fileIntent.setDataAndType(selectedUri, "*/*")
                    val pendingIntent = PendingIntent.getActivity(context, 0, fileIntent, Utils.getPendingIntentFlags())
                    builder.setContentIntent(pendingIntent)
                }
                // FILE PREVIEW - DOWNLOAD END
                FilePreview.setState((item?.getFilePath() ?: ""), "UNSET")
                for (dmi in FileManager.DOWNLOAD_LISTENERS)
                    dmi.onDownloadState(item?.nodeId ?: "", Enums.DownloadState.UNSET)
                // Without the stored item there is nothing to hand on, but the notification still ends.
                if (share && item != null) {
                    // The authority is the package name plus ".fileprovider", which must match a
                    // FileProvider declared for the app, otherwise getUriForFile throws.
                    val authority = context.packageName + ".fileprovider"
                    val uri = FileProvider.getUriForFile(context, authority, File(item.getFilePath(true)))
                    FileManager.doShareIntent(uri, item.mimeType)
                }
                // This is a separate check from share, so when both flags are set the share intent
                // and the open-with intent are both started.
                if (openWith && item != null) {
                    val authority = context.packageName + ".fileprovider"
                    val uri = FileProvider.getUriForFile(context, authority, File(item.getFilePath(true)))
                    FileManager.doOpenWithIntent(uri, item.mimeType)
                }
            }
            EndCause.ERROR -> {
                builder.setSmallIcon(R.drawable.ic_eva_alert_circle_outline)
                        .setColor(Color.RED)
                        .setContentText(context.getString(R.string.download_failed))
                        .setProgress(0, 0, false)
                        .setOngoing(false)
                        .setAutoCancel(true)
                // FILE PREVIEW - DOWNLOAD FAILED
                FilePreview.setState((item?.getFilePath() ?: ""), "ERROR")
                for (dmi in FileManager.DOWNLOAD_LISTENERS)
                    dmi.onDownloadState(item?.nodeId ?: "", Enums.DownloadState.ERROR)
                // On top of the generic failure text, a certificate that cannot be verified also
                // shows a toast.
                if (realCause is SSLPeerUnverifiedException) {
                    Toast.makeText(DriveApplication.getDriveContext(), "Downloads are disabled on non-certified servers for security reasons.", Toast.LENGTH_LONG).show()
                }
            }
            // A cancelled download updates only FilePreview. The download listeners are not called
            // here.
            EndCause.CANCELED -> {
                builder.setSmallIcon(R.drawable.ic_eva_close_circle_outline)
                        .setColor(Color.RED)
                        .setContentText("Download cancelled")
                        .setProgress(0, 0, false)
                        .setOngoing(false)
                        .setAutoCancel(true)
                // FILE PREVIEW - DOWNLOAD CANCELLED
                FilePreview.setState((item?.getFilePath() ?: ""), "CANCELLED")
            }
            else -> {}
        }
        // Remove action from notification.
        builder.mActions.clear()
        // The final state is posted on the main looper 1500 ms later. The end runnable, if one is
        // attached at that moment, runs before that last notify.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            if (taskEndRunnable != null)
                taskEndRunnable!!.run()
            manager.notify(task.id, builder.build())
        }, 1500)
        // The instance is closed right away, before the delayed block runs. That block uses only
        // the builder, the manager, the task and the runnable, never the item.
        RealmManager.closeRealmInstance(realm)
    }
}
