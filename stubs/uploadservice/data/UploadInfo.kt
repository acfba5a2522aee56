// Stand-in: replaces android-upload-service 4 (net.gotev:uploadservice, not served in that version): uploads with OkHttp.
package net.gotev.uploadservice.data

data class UploadInfo(val uploadId: String, val uploadedBytes: Long, val totalBytes: Long) {
    val progressPercent: Int
        get() = if (totalBytes > 0) (uploadedBytes * 100 / totalBytes).toInt() else 0
}
