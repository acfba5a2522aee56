/*
 * Turns the upload service's callbacks into changes on the temporary Realm item whose nodeId is
 * the upload id. A failed upload also shows a toast.
 */
package com.jalretia.drive.Events

import android.content.Context
import android.widget.Toast

import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Enums

import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.exceptions.UploadError
import net.gotev.uploadservice.exceptions.UserCancelledUploadException
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import java.net.HttpURLConnection

/**
 * Mirrors every upload on its temporary item: progress, then the item is dropped when the upload
 * ends (the server sends the new node over the socket), or marked as failed with a message.
 */
class GlobalUploadBroadcastReceiver : RequestObserverDelegate {

    override fun onProgress(context: Context, uploadInfo: UploadInfo) {
        // The upload id is also the temporary item's nodeId, so both updates find the item.
        RealmManager.updateItemUploadStatus(uploadInfo.uploadId, Enums.UploadStatus.IN_PROGRESS)
        RealmManager.updateItemUploadProgress(uploadInfo.uploadId, uploadInfo.progressPercent)
    }

    override fun onSuccess(context: Context, uploadInfo: UploadInfo, serverResponse: ServerResponse) {
        RealmManager.deleteItem(uploadInfo.uploadId)
    }

    override fun onError(context: Context, uploadInfo: UploadInfo, exception: Throwable) {
        // An upload the user cancelled only removes its item; no error or message is shown.
        if (exception is UserCancelledUploadException) {
            RealmManager.deleteItem(uploadInfo.uploadId)
            return
        }
        RealmManager.updateItemUploadStatus(uploadInfo.uploadId, Enums.UploadStatus.ERROR)
        // An HTTP 413 reply shows the file-size message; any other failure, including one with no
        // server reply, shows the generic one.
        val message = if ((exception as? UploadError)?.serverResponse?.code == HttpURLConnection.HTTP_ENTITY_TOO_LARGE)
            R.string.file_size_exceed_maxsize else R.string.upload_failed
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    override fun onCompleted(context: Context, uploadInfo: UploadInfo) {}

    override fun onCompletedWhileNotObserving() {}
}
