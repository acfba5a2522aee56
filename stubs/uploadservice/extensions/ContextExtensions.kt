// Stand-in: replaces android-upload-service 4 (net.gotev:uploadservice, not served in that version): uploads with OkHttp.
package net.gotev.uploadservice.extensions

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import net.gotev.uploadservice.UploadServiceConfig

fun Context.getCancelUploadIntent(uploadId: String): PendingIntent =
    PendingIntent.getBroadcast(this, uploadId.hashCode(),
        Intent(UploadServiceConfig.ACTION_CANCEL).setPackage(packageName)
            .putExtra(UploadServiceConfig.EXTRA_UPLOAD_ID, uploadId),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
