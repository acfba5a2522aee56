// Stand-in: replaces android-upload-service 4 (net.gotev:uploadservice, not served in that version): uploads with OkHttp.
package net.gotev.uploadservice.protocols.multipart

import android.content.Context
import android.webkit.MimeTypeMap

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import net.gotev.uploadservice.UploadServiceConfig
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.exceptions.UploadError
import net.gotev.uploadservice.exceptions.UserCancelledUploadException
import net.gotev.uploadservice.network.ServerResponse

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import okio.BufferedSink
import okio.source

import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * One multipart/form-data upload, sent on OkHttp's threads; its events reach the observers.
 */
class MultipartUploadRequest(private val context: Context, private val serverUrl: String) {
    private var method = "POST"
    private var uploadId = UUID.randomUUID().toString()
    private val headers = mutableMapOf<String, String>()
    private val parameters = mutableMapOf<String, String>()
    private val files = mutableMapOf<String, File>()

    fun setMethod(method: String) = apply { this.method = method }
    fun addHeader(name: String, value: String) = apply { headers[name] = value }
    fun addParameter(name: String, value: String) = apply { parameters[name] = value }
    fun addFileToUpload(filePath: String, parameterName: String) = apply { files[parameterName] = File(filePath) }
    fun setUploadID(uploadId: String) = apply { this.uploadId = uploadId }

    fun startUpload(): String {
        val total = files.values.sumOf { it.length() }
        var sent = 0L
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        parameters.forEach { (name, value) -> body.addFormDataPart(name, value) }
        files.forEach { (name, file) ->
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)?.toMediaTypeOrNull()
            body.addFormDataPart(name, file.name, object : RequestBody() {
                override fun contentType(): MediaType? = type
                override fun contentLength() = file.length()
                override fun writeTo(sink: BufferedSink) {
                    file.source().use { source ->
                        while (true) {
                            val read = source.read(sink.buffer, 8192)
                            if (read < 0) break
                            sink.flush()
                            sent += read
                            notify { it.onProgress(context, UploadInfo(uploadId, sent, total)) }
                        }
                    }
                }
            })
        }
        val request = Request.Builder().url(serverUrl).method(method, body.build())
        headers.forEach { (name, value) -> request.header(name, value) }
        val call = UploadServiceConfig.stack.client.newCall(request.build())
        UploadServiceConfig.running[uploadId] = call
        // The notification is posted once here with progress 0, is never updated as bytes go out,
        // and is removed in finish. In the library, the upload notification shows the running
        // progress.
        showNotification(0)
        // The call is sent once and never retried on failure, whereas the library retries a failed
        // upload up to its configured maximum number of attempts.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) =
                finish(if (call.isCanceled()) UserCancelledUploadException() else e, null)

            override fun onResponse(call: Call, response: Response) {
                val serverResponse = ServerResponse(response.code, response.body?.bytes() ?: ByteArray(0))
                finish(if (response.isSuccessful) null else UploadError(serverResponse), serverResponse)
            }

            private fun finish(error: Throwable?, serverResponse: ServerResponse?) {
                UploadServiceConfig.running.remove(uploadId)
                val info = UploadInfo(uploadId, sent, total)
                notify {
                    if (error == null) it.onSuccess(context, info, serverResponse!!) else it.onError(context, info, error)
                    it.onCompleted(context, info)
                }
                NotificationManagerCompat.from(context).cancel(uploadId.hashCode())
            }
        })
        return uploadId
    }

    private fun notify(event: (net.gotev.uploadservice.observer.request.RequestObserverDelegate) -> Unit) {
        UploadServiceConfig.mainHandler.post { UploadServiceConfig.observers.forEach(event) }
    }

    private fun showNotification(progress: Int) {
        val notification = NotificationCompat.Builder(context, UploadServiceConfig.notificationChannel)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setContentTitle(files.values.firstOrNull()?.name)
            .setProgress(100, progress, false)
            .build()
        try {
            NotificationManagerCompat.from(context).notify(uploadId.hashCode(), notification)
        } catch (e: SecurityException) {
            // Without the notification permission the upload goes on unseen.
        }
    }
}
