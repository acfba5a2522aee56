// Stand-in: replaces android-upload-service 4 (net.gotev:uploadservice, not served in that version): uploads with OkHttp.
package net.gotev.uploadservice.network

class ServerResponse(val code: Int, val body: ByteArray) {
    val bodyString: String
        get() = String(body)
}
