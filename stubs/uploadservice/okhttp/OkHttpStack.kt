// Stand-in: replaces android-upload-service 4 (net.gotev:uploadservice, not served in that version): uploads with OkHttp.
package net.gotev.uploadservice.okhttp

import okhttp3.OkHttpClient

class OkHttpStack(val client: OkHttpClient)
