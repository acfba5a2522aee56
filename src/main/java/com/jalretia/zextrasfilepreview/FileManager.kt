/*
 * FileManager is a singleton that opens and shares files through other apps and copies a file into
 * public storage. Opening and sharing wrap a FileProvider URI in an intent. Saving first asks
 * Dexter for read and write storage access, then, on a new thread, chooses a target: a timestamped
 * album path for images and videos, otherwise a free name in Downloads. It copies the bytes
 * through file channels, deletes the target on failure, and asks the media scanner to index the
 * new file. appName is assigned inside that thread and read by getAlbumDir, so the path helpers
 * depend on a save having begun first.
 */
package com.jalretia.zextrasfilepreview

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.jalretia.zextrasfilepreview.Utils.Enums
import com.jalretia.zextrasfilepreview.Utils.Enums.FileType
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

object FileManager {

    /**
     * Assigned on each save before a path is generated; getAlbumDir reads it, and reading it
     * before any assignment throws, which the path helpers catch and turn into null.
     */
    lateinit var appName: String
    lateinit var appPath: File

    /**
     * The extension is lowercased, so "PHOTO.JPG" and "photo.jpg" map to the same type; a missing
     * or unknown extension yields null.
     */
    fun File.getMimeType(): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase())

    /**
     * to get FileType from mime type of file
     */
    fun File.getFileType(): Enums.FileType {
        val mimeType = getMimeType()
        // A null mime type is passed on as an empty string rather than null.
        return Enums.FileType.initFromMimeType(mimeType ?: "")
    }

    /**
     * to share a file through an application chosen by the user
     */
    fun shareItemIntent(context: Context, filePath: String, title: String) {
        try {
            val file = File(filePath)
            val mimeType = file.getMimeType()
            // The authority is the package name plus ".fileprovider"; if the file cannot be
            // mapped, the exception is caught below like any other failure.
            val fileURI =
                FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileURI)
            shareIntent.type = mimeType
            context.startActivity(Intent.createChooser(shareIntent, title))
        } catch (exception: Exception) {
            // Failures are only logged; the user sees nothing.
            Log.e("FILE_OPEN_ERROR", exception.message ?: "")
        }
    }

    /**
     * to open downloaded file in a known application that support its type
     */
    fun openItemIntent(context: Context, filePath: String) {
        // Only ActivityNotFoundException is caught here, so other exceptions, such as one from
        // getUriForFile, reach the caller.
        try {
            val file = File(filePath)
            val mimeType = file.getMimeType()
            val fileURI =
                FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The read grant lets the receiving app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(fileURI, mimeType)
            context.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            Log.e("FILE_OPEN_ERROR", exception.message ?: "")
        }
    }



    /**
     * @param context
     * @param filePath : filePath to save fie to external directory
     * @param type: type of file
     * @param name: file name, es. pdf.pdf
     * @param onSaved: lambda triggered when file is saved, this argument is optional
     */
    fun saveFileInExternalDir(
        context: Context,
        filePath: String?,
        type: Enums.FileType,
        name: String,
        snackBarView: View,
        onSaved: () -> Unit = {}
    ) {

        // The block runs only once both permissions are granted; on denial only a snackbar appears
        // and onSaved is never called.
        performOnWriteExternalStorageGranted(context, snackBarView) {

            // A null path ends the save silently, without a snackbar.
            if (filePath == null) return@performOnWriteExternalStorageGranted

            var file: File? = null

            var directoryTarget: File?

            if (!TextUtils.isEmpty(filePath)) {
                // An empty path or a nonexistent file leaves file null, and the check further down
                // then skips the copy without feedback.
                file = File(filePath)
                if (!file!!.exists())
                    file = null
            }

            // local function
            val showSaveResultSnackBar = { completed: Boolean ->

                val text = if (completed)
                    when (type) {
                        FileType.IMAGE -> context.getString(R.string.image_saved_gallery)
                        FileType.VIDEO -> context.getString(R.string.video_saved_gallery)
                        else -> context.getString(R.string.file_saved_to_downloads)
                    }
                else context.getString(R.string.file_saving_error)

                Snackbar.make(snackBarView, text, Snackbar.LENGTH_SHORT).show()
            }

            // Runs only after a copy succeeds. Like every snackbar in this method, it is invoked
            // from the background thread.
            val onSavedWithSnackBar = {
                showSaveResultSnackBar(true)
                onSaved()
            }

            if (file != null) {
                // A one-element array gives the Runnable a mutable flag; it is read between chunks
                // and again before deciding whether to keep the target.
                val isCanceled = booleanArrayOf(false)
                if (file!!.exists()) {
                    // The copy runs on a new plain Thread, so the caller returns before the file
                    // is written.
                    Thread(Runnable {
                        try {
                            appName = context.getString(R.string.app_name)
                            appPath = File(Environment.getExternalStorageDirectory(), appName)
                            appPath.mkdirs()

                            directoryTarget = when (type) {
                                // Returning from the Runnable when no image path can be built ends
                                // the save with no snackbar; the video branch below does the same.
                                FileType.IMAGE -> generatePicturePath(
                                    context,
                                    file!!.extension
                                ) ?: return@Runnable

                                FileType.VIDEO -> generateVideoPath(context) ?: return@Runnable

                                else -> {

                                    val parent =
                                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                    parent.mkdir()
                                    directoryTarget = File(parent, name)

                                    // Example: if "report.pdf" exists, the loop tries
                                    // "report(1).pdf" up to "report(10).pdf"; a name without a
                                    // dot, such as "notes", becomes "notes(1)". If all ten exist,
                                    // "report(10).pdf" stays selected and is written over.
                                    if (directoryTarget!!.exists()) {
                                        val lastIndexOfDot = name.lastIndexOf('.')

                                        for (i in 0..9) {
                                            val numberedName = if (lastIndexOfDot != -1) {
                                                name.substring(
                                                    0,
                                                    lastIndexOfDot
                                                ) + "(" + (i + 1) + ")" + name.substring(lastIndexOfDot)
                                            } else {
                                                name + "(" + (i + 1) + ")"
                                            }


                                            directoryTarget = File(parent, numberedName)

                                            if (!directoryTarget!!.exists()) {
                                                break
                                            }
                                        }
                                    }

                                    directoryTarget
                                }

                            }

                            directoryTarget?.let {
                                // The empty target is created before the stream opens on it.
                                if (!it.exists()) it.createNewFile()
                            }

                            var success = true

                            try {
                                FileInputStream(file).use { input ->
                                    input.channel.use { src ->
                                        FileOutputStream(directoryTarget).channel.use { dst ->
                                            // Copy file contents from source to destination
                                            var position: Long = 0
                                            // Example of the loop: for 10000 bytes, chunks of
                                            // 4096, 4096 and 1808 are transferred at positions 0,
                                            // 4096 and 8192. Position then reaches 12288, which
                                            // ends the loop.
                                            val count = src.size()
                                            val size = 4096
                                            while (position < count && !isCanceled[0]) {
                                                val chunk = Math.min(size.toLong(), count - position)
                                                dst.transferFrom(src, position, chunk)
                                                position += size
                                            }
                                        }
                                    }
                                }
                            } catch (ex: Exception) {
                                // This is the only snackbar for a failed copy; the block below
                                // deletes the partial file without showing another.
                                showSaveResultSnackBar(false)
                                success = false
                            }

                            directoryTarget?.let {

                                try {

                                    // When cancelled or failed, the partly written target is
                                    // deleted and the save counts as failed.
                                    if (isCanceled[0] || !success) {
                                        it.delete()
                                        success = false
                                    }

                                    if (success) {
                                        // The scan broadcast makes the new file visible to gallery
                                        // and file apps.
                                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                        intent.data = Uri.fromFile(it)
                                        context.sendBroadcast(intent)
                                        onSavedWithSnackBar()
                                    }

                                } catch (ex: Exception) {
                                    showSaveResultSnackBar(false)
                                }
                            }

                        } catch (ex: Exception) {
                            // Catches failures from directory creation, path selection or file
                            // creation, all of which happen before the copy.
                            showSaveResultSnackBar(false)
                        }

                    }).start()
                }
            }
        }
    }

    /**
     * Runs onPermissionGranted only when every requested permission is granted. In the rationale
     * case the token is never used, so the request stops and only the snackbar is shown.
     */
    private fun performOnWriteExternalStorageGranted(
        context: Context,
        snackBarView: View,
        onPermissionGranted: () -> Unit
    ) {
        // local function
        val showSnackBar = {
            Snackbar.make(
                snackBarView,
                "Please allow access to external files to perform this action",
                Snackbar.LENGTH_SHORT
            )
                .show()

        }

        Dexter.withContext(context)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    if (report?.areAllPermissionsGranted() == true) {
                        onPermissionGranted()
                    } else {
                        showSnackBar()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    showSnackBar()
                }
            })
            .check()
    }

    /**
     * to get file path starting from external storage directory
     * @param context
     */
    internal fun generateVideoPath(context: Context): File? {
        return try {
            val albumDir = getAlbumDir(context)
            val date = java.util.Date()
            // The time is shifted 500 ms ahead and formatted to the millisecond, giving names like
            // "VID_<stamp>.mp4" that differ for saves at least a millisecond apart.
            date.time = System.currentTimeMillis() + (500)
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(date)
            File(albumDir, "VID_${timeStamp}.mp4")
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * to get file path starting from external storage directory
     * @param context
     * @param extension: file extension format, es. jpg, png, etc...
     */
    internal fun generatePicturePath(context: Context, extension: String?): File? {
        return try {
            val albumDir = getAlbumDir(context)
            val date = java.util.Date()
            date.time = System.currentTimeMillis() + (500)
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(date)
            // A null or empty extension falls back to "jpg".
            File(
                albumDir,
                "IMG_${timeStamp}." + (if (TextUtils.isEmpty(extension)) "jpg" else extension)
            )
        } catch (ex: Exception) {
            null
        }
    }

    private fun getAlbumDir(context: Context): File? {
        var directory: File? = null

        // Above API 22 without read permission, the app cache directory is used. If the first
        // condition fails and storage is not mounted, directory stays null and null is returned.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            directory = context.cacheDir ?: File("")
        } else if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {

            directory = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                appName
            )
            // mkdirs returns false when the folder already exists, so exists() tells that case
            // apart from a real failure.
            if (!directory.mkdirs()) {
                if (!directory.exists()) {
                    return null
                }
            }
        }
        return directory
    }
}
