// Stand-in: replaces android-upload-service 4 (net.gotev:uploadservice, not served in that version): uploads with OkHttp.
package net.gotev.uploadservice.exceptions

import net.gotev.uploadservice.network.ServerResponse

class UploadError(val serverResponse: ServerResponse) : Throwable("Upload error: HTTP ${serverResponse.code}")

class UserCancelledUploadException : Throwable("Upload cancelled by the user")
