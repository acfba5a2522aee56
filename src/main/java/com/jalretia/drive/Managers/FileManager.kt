/*
 * Keeps local copies of cloud drive nodes in step with the server: it downloads nodes with
 * OkDownload, opens them in a preview, hands them to other apps, uploads picked content and prunes
 * cached files. Downloads are keyed by node id in downloadList, which stops the same node from
 * being started twice. Each download registers a CancelReceiver on an IntentFilter whose action is
 * the node id, and the notification's Cancel action broadcasts that same action. Uploads go from
 * Uri to a temp-file copy, through MediaCompression, then through a size and quota check, and
 * finally to NetworkManager.uploadMultipart. Stored items are looked up through a Realm instance
 * taken from RealmManager.
 */
package com.jalretia.drive.Managers

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.documentfile.provider.DocumentFile

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.jalretia.drive.Application.DriveApplication
import com.jalretia.drive.Events.DownloadNotificationListener
import com.jalretia.drive.Managers.Network.DownloadManagerInterface
import com.jalretia.drive.Managers.Network.NetworkManager
import com.jalretia.drive.Managers.Network.NetworkUtils
import com.jalretia.drive.Models.Realm.Item
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Const
import com.jalretia.drive.Utils.Utils
import com.jalretia.mediacompressionlibrary.MediaCompression
import com.jalretia.zextrasfilepreview.FilePreview

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLEncoder
import java.util.Locale

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

object FileManager {

    val TAG = "FileManager"

    /**
     * Download tasks keyed by node id. A key with a null value reserves the node before its
     * DownloadTask is built. Both download methods return early when the key already exists. The
     * only removal in this object is in downloadFile, when the node has no stored item.
     */
    val downloadList = HashMap<String, DownloadTask?>()

    /**
     * Download listener
     */
    val DOWNLOAD_LISTENERS = ArrayList<DownloadManagerInterface>()

    /**
     * Adding download listener
     * @param listener - download listener
     */
    fun addDownloadListener(listener: DownloadManagerInterface) {
        // The contains check keeps each listener registered at most once, so adding it twice
        // doesn't double its callbacks.
        if (!DOWNLOAD_LISTENERS.contains(listener)) {
            DOWNLOAD_LISTENERS.add(listener)
        }
    }

    /**
     * Removing download listener
     * @param listener - interface download listener
     */
    fun removeDownloadListener(listener: DownloadManagerInterface) {
        if (DOWNLOAD_LISTENERS.contains(listener)) {
            DOWNLOAD_LISTENERS.remove(listener)
        }
    }

    /**
     * Manage temporary files created by the app
     */
    fun manageTemporaryFiles() {
        val realm = RealmManager.getRealmInstance()
        val items = RealmManager.getAllItems(realm)

        // mkdir creates only the last directory level, so the parent of the download path must
        // already exist.
        val folder = File(Utils.getDownloadDirPath())
        if (!folder.exists()) {
            folder.mkdir()
        }
        // listFiles returns null when the path can't be listed, and then nothing is pruned.
        val files: Array<File> = folder.listFiles() ?: return
        val validFiles = ArrayList<File>()
        // First pass: every file matched to a stored item is recorded as valid, so the last loop
        // keeps it.
        for (item in items) {
            val tempFiles = files.filter { item.fileNameMatches(it.name) }
            validFiles.addAll(tempFiles)
            for (tempFile in tempFiles) {
                // Elvis binds tighter than <, so a null size compares against 0 and never deletes.
                // Example: size 1000 and a 400-byte file means the copy is incomplete and is
                // deleted, unless the item uses a PDF preview, whose download is the preview=2
                // rendition and need not match the node size.
                if (tempFile.length() < item.size ?: 0 && !item.haveToShowPDFPreview()) {
                    tempFile.delete()
                }
            }
        }
        // Second pass: copies of items not marked offline are deleted once their lastModified is
        // older than Const.DELETE_TMP_TIME milliseconds. Offline copies are kept at any age.
        val nonOfflineElements = items.filter { !it.offline }
        for (item in nonOfflineElements) {
            val itemFiles = files.filter { item.fileNameMatches(it.name) }
            if (itemFiles.isNotEmpty()) {
                for (file in itemFiles) {
                    if (System.currentTimeMillis() - file.lastModified() > Const.DELETE_TMP_TIME) {
                        file.delete()
                    }
                }
            }
        }
        // Third pass: files that no stored item matches are orphans and are deleted. File.delete
        // removes a directory only if it is empty.
        for (file: File in files) {
            if (!validFiles.contains(file)) {
                file.delete()
            }
        }
        RealmManager.closeRealmInstance(realm)
    }

    /**
     * Clear download folder
     */
    fun clearDownloadDirectory() {
        val path = File(Utils.getDownloadDirPath())
        if (path.exists()) {
            val list: Array<File> = path.listFiles() ?: return
            // File.delete doesn't recurse, so a non-empty subdirectory survives here, unlike in
            // clearTempFilesDirectory.
            for (f: File in list) {
                f.delete()
            }
        }
    }

    /**
     * Clear temporary files folder
     */
    fun clearTempFilesDirectory() {
        val path = File(Utils.getTempFilesDirectoryPath())
        if (path.exists()) {
            val list: Array<File> = path.listFiles() ?: return
            for (f: File in list) {
                // deleteRecursively also removes nested folders, such as leftovers from media
                // compression.
                f.deleteRecursively()
            }
        }
    }

    /**
     * Clear share files folder
     */
    fun clearShareFiles() {
        val path = File(Utils.getDownloadDirPath())
        if (path.exists()) {
            val list: Array<File> = path.listFiles() ?: return
            for (f: File in list) {
                // Example: "report_share.pdf" gives "share.pdf" and is deleted. "report.pdf" has
                // no underscore, so substringAfterLast returns the whole name, which doesn't
                // contain "share.", and the file is kept.
                if (f.name.substringAfterLast("_").contains("share.")) {
                    f.delete()
                }
            }
        }
    }

    /**
     * Ask to server the last update for the offline nodes
     */
    fun askOfflineFiles() {
        val realm = RealmManager.getRealmInstance()
        // A details request goes out for each offline item. The method doesn't wait on any result.
        for (item: Item in RealmManager.getOfflineItems(realm)) {
            WSManager.getItemDetails(item.nodeId)
        }
        RealmManager.closeRealmInstance(realm)
    }

    /**
     * Update offline nodes downloading their new version
     * @param nodeId - node id
     */
    fun updateOffline(nodeId: String) {
        val realm = RealmManager.getRealmInstance()
        val item = RealmManager.getItem(nodeId, realm)
        // Only offline items go on, and only over Wi-Fi when the Wi-Fi-only preference is set.
        if (item != null && item.offline &&
            (if (PreferencesManager.getDownloadOnlyOnWiFi()) Utils.isConnectedViaWifi() else true)
        ) {
            val folder = File(Utils.getDownloadDirPath())
            if (!folder.exists()) {
                folder.mkdir()
            }
            val files: Array<File> = folder.listFiles() ?: return
            // Only the first matching file is checked. If its name differs from the current
            // getItemNameInPath, the local copy is stale and is replaced. A file with the same
            // name is left alone, and no match at all triggers a fresh download.
            val tempFiles = files.filter { item.fileNameMatches(it.name) }
            if (tempFiles.isNotEmpty()) {
                val f = tempFiles[0]
                if (f.name != item.getItemNameInPath()) {
                    f.delete()
                    downloadFile(item.nodeId)
                }
            } else {
                downloadFile(item.nodeId)
            }
        }
        RealmManager.closeRealmInstance(realm)
    }

    /**
     * Performing files upload
     * @param context - android context
     * @param uriList - list of files to upload
     * @param parentNodeId - parent node id, where files should be uploaded
     * @param completionBlock - callback when files are finished to be optimized
     */
    fun performFilesUpload(
        context: Context, uriList: List<Uri>, parentNodeId: String?, completionBlock: (() -> Unit)? = null
    ) {
        val itemsToUpload = ArrayList<File>()
        // Returns before copying anything when there is no target folder.
        if (parentNodeId.isNullOrEmpty()) return
        // Each Uri is copied into the temp directory, and Uris that can't be resolved are skipped
        // without notice.
        for (uri in uriList) {
            getFileFromUri(uri)?.let {
                itemsToUpload.add(it)
            }
        }
        // The preferences decide whether a compression dialog is shown and whether compression is
        // the default. The strings label the dialog and the optimization notification on the
        // upload channel.
        val mediaCompression = MediaCompression(
            context,
            PreferencesManager.getShowDialogOnFileCompress(),
            PreferencesManager.getCompressFilesByDefault(),
            "notification_channel_upload",
            R.drawable.ic_eva_cloud_upload_outline,
            context.getString(R.string.omptimizing_file),
            context.getString(R.string.dont_show_option_on_next_upload_checkbox_text),
            context.getString(R.string.compress_media),
            context.getString(R.string.compress_media_dialog_message),
            context.getString(R.string.optimize),
            context.getString(R.string.keep_original)
        )
        // This runs for each file once compression is done. On a check failure the temp copy is
        // deleted, and the Toast is posted to the main looper because OkHttp delivers Callback
        // results on a background thread.
        mediaCompression.compressFiles(itemsToUpload, Utils.getTempFilesDirectoryPath(), { file ->
            checkDriveCapabilitiesAndSpace(context, file, completionBlock = {
                NetworkManager.uploadMultipart(context, file, parentNodeId)
            }, failureBlock = { errorMessage: String ->
                file.delete()
                Handler(Looper.getMainLooper()).post { Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show() }
            })
        }, {
            // The Boolean returned by the dialog is saved as the new show-dialog preference.
            // completionBlock is tied to this compression callback, not to the end of the uploads.
            PreferencesManager.setShowDialogOnFileCompress(it)
            completionBlock?.invoke()
        })
    }

    /**
     * Checking if the file exceeds the max file size or the available drive space
     * @param context - android context
     * @param file - file to upload
     * @param completionBlock - callback when checks are done
     * @param failureBlock - failure callback when errors occurs
     */
    private fun checkDriveCapabilitiesAndSpace(
        context: Context,
        file: File,
        completionBlock: (() -> Unit)?,
        failureBlock: ((String) -> Unit)?
    ) {
        // A max size of zero or less means no limit. Example: with a limit of 10 MB, a 12 MB file
        // fails with file_size_exceed_maxsize and no network call is made.
        if (PreferencesManager.getMaxFileSize() <= 0 || file.length() <= PreferencesManager.getMaxFileSize()) {
            // The quota is refreshed first, so getAvailableDriveSpaceInBytes is read after the
            // server has answered.
            NetworkUtils.updateDriveQuota(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // A null exception message is passed on as an empty string.
                    failureBlock?.invoke(
                        e.message ?: ""
                    )
                }

                override fun onResponse(call: Call, response: Response) {
                    // Any response, whatever its status, leads to this comparison. It is strict,
                    // so a file exactly as large as the free space fails.
                    if (Utils.getAvailableDriveSpaceInBytes() > file.length()) {
                        completionBlock?.invoke()
                    } else {
                        failureBlock?.invoke(context.getString(R.string.cannot_upload_drive_space))
                    }
                }
            })
        } else {
            failureBlock?.invoke(
                context.getString(R.string.file_size_exceed_maxsize)
            )
        }
    }

    /**
     * Performing copy of the file from Uri to the application temporary files directory
     * @param uri : file uri to copy in the application temporary directory
     * @return return a file copy of the uri in temporary directory or null if the uri cannot be resolved
     */
    private fun getFileFromUri(uri: Uri): File? {
        val context = DriveApplication.getDriveContext()
        val myFile = DocumentFile.fromSingleUri(context, uri)
        val contentResolver: ContentResolver = context.contentResolver
        myFile?.uri?.let {
            // File(...).name drops any directory part of the reported name, so the copy lands
            // directly in the temp directory. A null name becomes the literal text "null" through
            // toString.
            val filename = File(getFileNameFromUri(uri).toString()).name
            if (filename.isEmpty() || filename == "." || filename == "..") {
                return null
            }
            val inputStream = contentResolver.openInputStream(it)
            // A file of the same name already in the temp directory is overwritten.
            val filePath = Utils.getTempFilesDirectoryPath() + "/" + filename
            val copyFileStream = FileOutputStream(filePath)
            // use closes both streams even if copyTo throws. A null input stream leaves an empty
            // file at filePath.
            inputStream.use { upload -> copyFileStream.use { output -> upload?.copyTo(output) } }
            return File(filePath)
        }
        return null
    }

    /**
     * Get file mime type using uri
     * @param uri : file uri
     * @return mime type as String
     */
    fun getMimeType(uri: Uri): String? {
        // For content URIs the provider is asked. Any other URI is judged by the extension in its
        // text, lowercased to match MimeTypeMap's keys. No extension gives null.
        return if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            val cr = DriveApplication.getDriveContext().contentResolver
            cr.getType(uri)
        } else {
            val fileExtension: String = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                fileExtension.lowercase(Locale.ROOT)
            )
        }
    }

    /**
     * Get file name using uri
     * @param uri : file uri
     * @return file name as String
     */
    fun getFileNameFromUri(uri: Uri): String? {
        var result: String? = null
        val uriString = uri.toString()
        if (uri.scheme != null && uri.scheme!! == "content") {
            val cr = DriveApplication.getDriveContext().contentResolver
            var cursor: Cursor? = null
            try {
                // A null projection returns all columns, and the name is read from
                // OpenableColumns.DISPLAY_NAME.
                cursor = cr?.query(uri, null, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                // The cursor is closed in finally, so an exception during the query or read
                // doesn't leak it.
                cursor?.close()
            }
        } else if (uriString.startsWith("file://")) {
            result = File(uriString).name
        }
        // Fallback for an empty result: the last segment of uri.path, for example
        // "/storage/docs/a.txt" gives "a.txt". A null path leaves the result null.
        if (result.isNullOrEmpty()) {
            result = uri.path
            val cut: Int? = result?.lastIndexOf('/')
            if (cut != null && cut != -1) {
                result = result?.substring(cut + 1)
            }
        }
        return result
    }

    /**
     * Open the file using file preview library
     * @param nodeId - node id
     */
    private fun openFile(nodeId: String) {
        // Returns without showing anything when the node isn't stored.
        val item = RealmManager.getItem(nodeId, RealmManager.getRealmInstance()) ?: return
        Log.e("itemPath", item.getFilePath())
        // The preview is built around the item's local path. The ?: return inside activity(...)
        // abandons the preview when there is no current activity.
        FilePreview.filePath(item.getFilePath())
            .fileName(item.name ?: "")
            .fileSize(item.size?.toInt() ?: 0)
            .setIcon(Utils.getIconCodeFromMimeType(item.mimeType ?: ""))
            .forcePDFRender(item.haveToShowPDFPreview())
            .activity(DriveApplication.getCurrentActivity() ?: return)
            .stopDownloadCallback(item.getFilePath()) {
                // Acts only when a download for this node is tracked. It deletes the partial file,
                // then removes the OkDownload breakpoint so a later download starts from zero
                // rather than resuming, and then cancels the task.
                if (downloadList.containsKey(nodeId)) {
                    val task = downloadList[nodeId]
                    val docFile = File(item.getFilePath())
                    if (docFile.exists()) {
                        docFile.delete()
                    }
                    val breakpointStore = OkDownload.with().breakpointStore()
                    if (task != null) {
                        breakpointStore.remove(task.id)
                        task.cancel()
                    }
                }
            }.retryDownloadCallback(item.getFilePath()) {
                // Asks for a new download when the file is missing. downloadFile itself ignores
                // the call while the node is still a key in downloadList.
                val docFile = File(item.getFilePath())
                if (!docFile.exists() && (item.haveToShowPDFPreview() || docFile.length() != (item.size ?: 0L))) {
                    downloadFile(item.nodeId)
                }
            }.startPreview()
    }

    /**
     * Manage open of the file using file preview library
     * @param nodeId - node id of the file
     * @param share - flag case the file was downloaded for share
     */
    fun manageFileOpen(nodeId: String, share: Boolean = false) {
        val realm = RealmManager.getRealmInstance()
        val item = RealmManager.getItem(nodeId, realm)
        if (item != null) {
            val docFile = File(item.getFilePath())
            // The download starts when the local file is missing, but the preview opens at once
            // either way. The preview's stop and retry callbacks handle the state while the
            // download is still running.
            if (!docFile.exists() && (item.haveToShowPDFPreview() || docFile.length() != (item.size ?: 0L))) {
                downloadFile(item.nodeId, share)
            }
            openFile(nodeId)
        }
        RealmManager.closeRealmInstance(realm)
    }

    /**
     * Manage file download and rename it for the offline mode
     * @param items - list of items to manage
     */
    fun syncFilesInOfflineMode(items: List<Item>) {
        for (item: Item in items) {
            val filesPath = File(item.getFilePath())
            // The item is marked offline before the file check, so it is marked whether or not a
            // download is needed.
            RealmManager.setItemOfflineMode(item.nodeId, true)
            if (!filesPath.exists()) {
                downloadFile(item.nodeId)
            } else {
                val newName = File(item.getFilePath())
                filesPath.renameTo(newName)
            }
        }
    }

    /**
     * Deleting offline files after unmark as offline node
     * @param item - item from which delete the offlineFiles
     */
    fun removeFilesFromOfflineMode(item: Item) {
        DriveApplication.getDriveContext()
        val files: Array<File> =
            File(Utils.getDownloadDirPath()).listFiles() ?: return
        for (f: File in files) {
            // The offline flag is cleared only when a matching file is actually deleted. With no
            // matching file, the item stays marked offline.
            if (item.fileNameMatches(f.name)) {
                if (f.delete()) {
                    RealmManager.setItemOfflineMode(item.nodeId, false)
                }
            }
        }
    }

    /**
     * Downloading a file on device Downloads folder
     * @param nodeId - node id
     */
    fun downloadInsideDeviceDownloadDirectory(nodeId: String) {
        var url: String
        val realm = RealmManager.getRealmInstance()
        val context = DriveApplication.getDriveContext()
        val downloadDirectory: File =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // The node id is URL-encoded as UTF-8 so that any special characters survive in the path.
        url = PreferencesManager.getServer() + "/service/extension/drive/" + URLEncoder.encode(
            nodeId,
            "utf-8"
        )

        // A missing item ends the call. closeRealmInstance is both run and returned as the Unit
        // result.
        val item: Item = RealmManager.getItem(nodeId, realm) ?: return RealmManager.closeRealmInstance(realm)

        // The stored auth token is sent as the Cookie header on the download request.
        val headers = mapOf("Cookie" to listOf(PreferencesManager.getAuthToken()))

        // Local free space is compared with the item size, and a null size counts as 0.
        if (Utils.getAvailableInternalMemorySizeInByte() < item.size ?: 0) {
            Toast.makeText(
                context,
                "${item.name}: ${context.getString(R.string.not_enough_space_download)}",
                Toast.LENGTH_LONG
            )
                .show()
            return RealmManager.closeRealmInstance(realm)
        }
        if (downloadList.containsKey(nodeId)) {
            return RealmManager.closeRealmInstance(realm)
        }
        // The key is reserved before the task exists, so a repeat call for this node returns at
        // the check above.
        downloadList[nodeId] = null
        Log.e("TEST", item.name ?: "")
        // setPassIfAlreadyCompleted(false) downloads again even when a completed file exists. The
        // 300 ms minimum interval throttles progress callbacks.
        val task: DownloadTask =
            DownloadTask.Builder(url, downloadDirectory.absolutePath, item.name)
                .setFilename(item.name)
                .setMinIntervalMillisCallbackProcess(300)
                .setPassIfAlreadyCompleted(false)
                .setHeaderMapFields(headers)
                .build()
        downloadList[nodeId] = task
        task.tag = nodeId
        // The receiver listens for an action equal to the node id, and cancelIntent carries that
        // same action, so the notification's Cancel button reaches this task's receiver.
        val receiver = CancelReceiver(task)
        val filter = IntentFilter(nodeId)
        context.registerReceiver(receiver, filter)
        val cancelIntent = Intent(nodeId)
        val itemAction = NotificationCompat.Action(
            0, "Cancel", PendingIntent.getBroadcast(
                context, 0, cancelIntent,
                Utils.getPendingIntentFlags()
            )
        )
        // simpleDownload marks this as a download to the device Downloads folder, not a preview or
        // cache download.
        val notificationListener = DownloadNotificationListener(
            simpleDownload = true
        )
        notificationListener.setAction(
            itemAction
        )
        notificationListener.initNotification(item.name ?: "")
        task.enqueue(notificationListener)
        RealmManager.closeRealmInstance(realm)
    }

    /**
     * Downloading files from the cloudStorage
     * @param nodeId - node id
     * @param share - flag identifying downloading for share
     * @param openWith - flag identifying downloading for opening with another app
     */
    fun downloadFile(nodeId: String, share: Boolean = false, openWith: Boolean = false) {
        var url: String
        val realm = RealmManager.getRealmInstance()
        val context = DriveApplication.getDriveContext()
        val downloadDirectory = File(Utils.getDownloadDirPath())
        val item: Item? = RealmManager.getItem(nodeId, realm)
        // The space check runs before the item's existence is checked. A null item gives size 0
        // here and is dealt with further down.
        if (Utils.getAvailableInternalMemorySizeInByte() < item?.size ?: 0) {
            Toast.makeText(
                context,
                "${item?.name}: ${context.getString(R.string.not_enough_space_download)}",
                Toast.LENGTH_LONG
            )
                .show()
            return RealmManager.closeRealmInstance(realm)
        }
        if (downloadList.containsKey(nodeId)) {
            return RealmManager.closeRealmInstance(realm)
        }
        // The key is reserved before the directory work, so a repeat call for this node returns at
        // the check above.
        downloadList[nodeId] = null
        if (item != null) {
            if (!downloadDirectory.exists()) {
                downloadDirectory.mkdir()
            }
            val files: Array<File> = downloadDirectory.listFiles() ?: emptyArray()
            val tempFiles = files.filter { item.fileNameMatches(it.name) }
            // Old cached copies are deleted only for an ordinary in-app view of a non-PDF-preview
            // item. Share and open-with downloads keep existing copies.
            tempFiles.forEach {
                if (!item.haveToShowPDFPreview() && !share && !openWith) {
                    it.delete()
                }
            }
            // The preview=2 URL is used only when a PDF-preview item is opened in the app. Share
            // and open-with always fetch the full file.
            url = if (item.haveToShowPDFPreview() && !share && !openWith) {
                PreferencesManager.getServer() + "/service/extension/drive/" + URLEncoder.encode(
                    nodeId,
                    "utf-8"
                ) + "?preview=2"
            } else {
                PreferencesManager.getServer() + "/service/extension/drive/" + URLEncoder.encode(nodeId, "utf-8")
            }

            val headers = mapOf("Cookie" to listOf(PreferencesManager.getAuthToken()))
            val task: DownloadTask =
                DownloadTask.Builder(url, Utils.getDownloadDirPath(), item.getItemNameInPath(!share or !openWith))
                    .setFilename(item.getItemNameInPath(share or openWith))
                    .setMinIntervalMillisCallbackProcess(300)
                    .setPassIfAlreadyCompleted(false)
                    .setHeaderMapFields(headers)
                    .build()
            downloadList[nodeId] = task
            // The tag holds the node id, and CancelReceiver reads it back to find the item's file.
            task.tag = nodeId
            val receiver = CancelReceiver(task)
            val filter = IntentFilter(nodeId)
            context.registerReceiver(receiver, filter)
            val cancelIntent = Intent(nodeId)
            val itemAction = NotificationCompat.Action(
                0, "Cancel", PendingIntent.getBroadcast(
                    context, 0, cancelIntent,
                    Utils.getPendingIntentFlags()
                )
            )
            val notificationListener = DownloadNotificationListener(
                share = share,
                openWith = openWith
            )
            notificationListener.setAction(
                itemAction
            )
            notificationListener.initNotification(item.name ?: "")
            task.enqueue(notificationListener)
        } else {
            // A node that isn't stored can't be downloaded, and so doesn't stay in the list.
            downloadList.remove(nodeId)
        }
        RealmManager.closeRealmInstance(realm)
    }

    /**
     * Performing open with intent
     * @param uri - uri of the file
     * @param mimeType - mime type of the file
     */
    fun doOpenWithIntent(uri: Uri, mimeType: String?) {
        val context = DriveApplication.getCurrentActivity()
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(uri, mimeType ?: "*/*")
        // Gives the chosen app read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // With no current activity, the safe call skips the chooser and nothing opens.
        context?.startActivity(
            Intent.createChooser(
                intent,
                context.getString(R.string.open_file_with)
            )
        )
    }

    /**
     * Performing share intent
     * @param uri - uri of the file
     * @param mimeType - mime type of the file
     */
    fun doShareIntent(uri: Uri, mimeType: String?) {
        val context = DriveApplication.getCurrentActivity()
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        // The file is attached as EXTRA_STREAM, and the type filters which apps the chooser lists.
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.type = mimeType ?: "*/*"
        context?.startActivity(
            Intent.createChooser(
                intent,
                context.getString(R.string.share_file_to)
            )
        )
    }

    /**
     * Remove the temporary files not connected to any offline item
     * @param completionBlock - block called when the operation is finished
     */
    fun removeTemporaryFiles(completionBlock: (() -> Unit)?) {
        val realm = RealmManager.getRealmInstance()
        // Only files whose path exactly equals an offline item's getFilePath are kept. Any other
        // name in the folder is deleted, including other copies of offline items.
        val offlineFiles = RealmManager.getOfflineItems(realm).map { it.getFilePath() }
        val folder = File(Utils.getDownloadDirPath())
        if (folder.exists()) {
            val files: Array<File> = folder.listFiles() ?: emptyArray()
            files.forEach {
                if (!offlineFiles.contains(it.path)) {
                    it.delete()
                }
            }
        }
        // Runs synchronously after the deletions and before the realm is closed.
        completionBlock?.invoke()
        RealmManager.closeRealmInstance(realm)
    }

    /**
     * Cancel download behavior
     * @param task - task to cancel
     */
    class CancelReceiver(private val task: DownloadTask) : BroadcastReceiver() {
        /**
         * The task's tag holds the node id, which is used to find the item and delete its local
         * file. The breakpoint is removed before cancel, so a later download of the same node
         * starts from zero instead of resuming.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val realm = RealmManager.getRealmInstance()
            val item = RealmManager.getItem(task.tag.toString(), realm)
            if (item != null) {
                val docFile = File(item.getFilePath())
                if (docFile.exists()) {
                    docFile.delete()
                }
            }
            val breakpointStore = OkDownload.with().breakpointStore()
            RealmManager.closeRealmInstance(realm)
            breakpointStore.remove(task.id)
            task.cancel()
        }
    }
}
