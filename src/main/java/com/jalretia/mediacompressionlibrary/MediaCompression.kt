/*
 * Routes a list of files to a caller callback, compressing images and videos when chosen and
 * passing other files through unchanged. File kinds come from the MIME type that matches each
 * file's extension. If any file is an image or video, the class first settles whether to compress,
 * by asking in a dialog or by using compressByDefault. Images are compressed with Compressor on
 * plain threads, and videos with SiliCompressor in an AsyncTask, each video showing a notification
 * keyed to its path while it runs. Each finished file goes to onFileReady, and completionBlock
 * reports whether the dialog should be shown next time.
 */
package com.jalretia.mediacompressionlibrary

import android.app.Notification
import android.content.Context
import android.os.AsyncTask
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.checkbox.checkBoxPrompt
import com.iceteck.silicompressorr.SiliCompressor
import id.zelory.compressor.Compressor
import java.io.File
import kotlin.concurrent.thread

class MediaCompression (
    private val context: Context,
    private val showDialog: Boolean,
    private val compressByDefault: Boolean,
    private val uploadNotificationChannel: String,
    private val uploadNotificationSmallIcon: Int,
    private val uploadNotificationCompressingText: String = "Optimizing file...",
    private var compressDialogCheckBoxText: String = "Don't show this option on next upload",
    private var compressDialogTitleText: String = "Compress media",
    private var compressDialogMessageText: String = "If you don't need to keep the original file quality, we recommend compressing the selected media.",
    private var compressDialogOptimizeButtonText: String = "Optimize",
    private var compressDialogKeepOriginalButtonText: String = "Keep original",
) {
    /**
     * Settles two values, whether to compress and whether to show the dialog again, and passes
     * them to completionBlock. With the dialog, this happens only once the dialog is dismissed, so
     * the result reaches the caller asynchronously.
     */
    private fun manageCompressDialogPresentation(completionBlock: (Boolean, Boolean) -> Unit) {
        if (showDialog) {
            // Starts from compressByDefault, so closing the dialog without pressing either button
            // keeps the default choice.
            var compressFiles = compressByDefault
            var showDialogNextTime = showDialog
            val dialog = MaterialDialog(context)
            dialog.title(text = compressDialogTitleText)
            dialog.message(text = compressDialogMessageText)
            dialog.checkBoxPrompt(
                text = compressDialogCheckBoxText,
                onToggle = {
                    showDialogNextTime = !it
                },
            )
            dialog.positiveButton(text = compressDialogOptimizeButtonText) {
                compressFiles = true
            }
            dialog.negativeButton(text = compressDialogKeepOriginalButtonText) {
                compressFiles = false
            }
            dialog.show()
            // completionBlock runs on dismissal rather than in a button handler, so it reads the
            // chosen button and the checkbox state together.
            dialog.onDismiss {
                completionBlock(compressFiles, showDialogNextTime)
            }
        } else {
            // showDialog is false here, so the caller is told to keep the dialog hidden next time
            // too.
            completionBlock(compressByDefault, showDialog)
        }
    }

    fun compressFiles(
        files: ArrayList<File>,
        temporaryFilesDirectory: String,
        onFileReady: (File) -> Unit,
        completionBlock: (Boolean) -> Unit,
    ) {
        // The dialog can only appear when at least one file maps to an image or video MIME type.
        val containsMedia = files.any { (isImage(it) || isVideo(it)) }
        if (containsMedia) {
            manageCompressDialogPresentation { compressFiles, showDialogNextTime ->
                if (compressFiles) {
                    for (file in files) {
                        if (isImage(file)) {
                            // Each image compresses on a thread of its own, as videos do, so the
                            // calling (UI) thread does not wait for it.
                            thread {
                                val compressedImage = Compressor(context).compressToFile(file)
                                onFileReady(compressedImage)
                            }
                        } else if (isVideo(file)) {
                            showCompressingVideoNotification(file)
                            // The task calls this callback from doInBackground, so the
                            // notification is cancelled and onFileReady runs on a background
                            // thread.
                            VideoCompressAsyncTask(context, temporaryFilesDirectory) {
                                hideCompressingVideoNotification(file)
                                onFileReady(it)
                            }.execute(file.absolutePath)
                        } else {
                            onFileReady(file)
                        }
                    }
                    // Images and videos are still compressing in the background here, so this
                    // completion fires before their onFileReady calls arrive.
                    completionBlock(showDialogNextTime)
                } else {
                    for (file in files) {
                        onFileReady(file)
                    }
                    completionBlock(showDialogNextTime)
                }
            }
        } else {
            for (file in files) {
                onFileReady(file)
            }
            // No dialog was considered for this list, so the existing setting is reported back
            // unchanged.
            completionBlock(showDialog)
        }
    }

    class VideoCompressAsyncTask(
        val context: Context,
        val temporaryFilesDirectory: String,
        val onFileReady: (File) -> Unit,
    ) : AsyncTask<String, String, String>() {
        /**
         * Returns the compressed path, or the original path if compression throws. When params[0]
         * is null, onFileReady is not called and compressedVideoPath is returned as initialised.
         */
        override fun doInBackground(vararg params: String?): String {
            var compressedVideoPath = ""
            if (params[0] != null) {
                try {
                    compressedVideoPath = SiliCompressor.with(context).compressVideo(params[0], temporaryFilesDirectory)
                } catch (e: Exception) {
                    Log.e(TAG, "${e.message}uploading original file")
                    if (params[0] != null) {
                        compressedVideoPath = params[0]!!
                    }
                } catch (e: Error) {
                    Log.e(TAG, "${e.message}uploading original file")
                    if (params[0] != null) {
                        compressedVideoPath = params[0]!!
                    }
                }
                onFileReady(File(compressedVideoPath))
            }
            return compressedVideoPath
        }
    }

    /**
     * Posts an ongoing, maximum-priority notification with an indeterminate progress bar, titled
     * with the file name. hideCompressingVideoNotification later cancels it by the same
     * identifier.
     */
    private fun showCompressingVideoNotification(file: File) : Notification {
        val notificationIdentifier: Int = getFileNotificationIdentifier(file)
        val builder = NotificationCompat.Builder(context, uploadNotificationChannel)
            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(100, 0, true)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentTitle(file.name)
            .setContentText(uploadNotificationCompressingText)
            .setSmallIcon(uploadNotificationSmallIcon)
        val notification = builder.build()
        with(NotificationManagerCompat.from(context)) {
            notify(notificationIdentifier, notification)
        }
        return notification
    }

    private fun hideCompressingVideoNotification(file: File) {
        val notificationIdentifier: Int = getFileNotificationIdentifier(file)
        with(NotificationManagerCompat.from(context)) {
            cancel(notificationIdentifier)
        }
    }

    // A hash of the file's path, so the same file maps to the same notification and two files,
    // even of the same name or of the same characters in another order, rarely share one
    private fun getFileNotificationIdentifier(file: File): Int {
        // For "/a" the loop gives 31*0+47 = 47, then 31*47+97 = 1554. On long paths the Int wraps
        // around, but the same path still gives the same number.
        var notificationIdentifier = 0
        for (character in file.absolutePath) {
            notificationIdentifier = 31 * notificationIdentifier + character.code
        }
        return notificationIdentifier
    }

    private fun isImage(file: File): Boolean {
        // An extension with no known MIME type gives null, which counts as not an image.
        return getMimeType(file)?.startsWith("image") ?: false
    }

    private fun isVideo(file: File): Boolean {
        return getMimeType(file)?.startsWith("video") ?: false
    }

    private fun getMimeType(file: File): String? {
        // Only the extension is consulted and never the contents, so a file with an unknown or
        // missing extension is passed through uncompressed.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
    }

    companion object {
        const val TAG = "MediaCompression"
    }
}
