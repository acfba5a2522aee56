/*
 * Shared helper functions for the drive app: size and progress formatting, colour and icon choice
 * by MIME type, server address normalising, device storage and network checks, an OkHttp client
 * that checks certificates, and dialogs that send folder-create and rename requests. Most helpers
 * call DriveApplication.getDriveContext() rather than taking a context, so the application context
 * must be set up before they run. Three methods classify a MIME type with the same ordered checks,
 * so the icon, colour and item type of a file agree. The dialog helpers read the local Realm item
 * first, close that Realm instance, and send the server request later and asynchronously. Results
 * of those requests are only logged or shown as a toast.
 */
package com.jalretia.drive.Utils

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.Base64
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.input.input
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.jalretia.drive.Application.DriveApplication
import com.jalretia.drive.Extend.GlideApp
import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Managers.WSManager
import com.jalretia.drive.Models.Realm.Item
import com.jalretia.drive.R

import io.realm.RealmResults

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.math.RoundingMode
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.KeyStore
import java.security.SecureRandom
import java.text.DecimalFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient
import okhttp3.internal.tls.OkHostnameVerifier

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Stateless singleton: it holds no fields except the log tag, so its functions can be called from
 * any screen without setup.
 */
object Utils {

    const val TAG = "Utils"

    /**
     * FLAG_IMMUTABLE only exists from API 23 (M). Android 12 and later reject PendingIntents that
     * state no mutability, so the flag is added whenever the platform has it.
     */
    fun getPendingIntentFlags(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    }

    /**
     * Picks the largest binary unit that keeps the value at or above 1, using 1024-based
     * thresholds, and formats it with at most two decimals. The value is rounded up, not to
     * nearest: 1536 bytes gives "1.5 KB", and 1234567 bytes is 1.17737 MB, shown as "1.18 MB".
     * Negative input falls into the first branch, so -5 gives "-5 B".
     */
    fun fromBytesToSizeString(bytes: Long): String {
        val size = bytes.toFloat()
        val df = DecimalFormat("#.##")
        // CEILING makes the shown size never smaller than the real size at two decimals.
        df.roundingMode = RoundingMode.CEILING
        return when {
            size < 1024 -> {
                df.format(size) + " B"
            }
            size >= 1024f && size < 1048576f -> {
                df.format(size / 1024) + " KB"
            }
            size >= 1048576f && size < 1073741824f -> {
                df.format(size / 1048576) + " MB"
            }
            size >= 1073741824f -> {
                df.format(size / (1073741824)) + " GB"
            }
            else -> {
                DriveApplication.getDriveContext().getString(R.string.size_not_found)
            }
        }
    }

    /**
     * Gives the same name the same colour on every call, because the colour is chosen by the sum
     * of the name's character codes. For "ab" with a ten-entry palette: 97 + 98 = 195, 195 % 10 =
     * 5, so the sixth entry is used. An empty name always maps to the first entry.
     */
    fun calculateColor(name: String): Int {
        // Each palette entry must be a string Color.parseColor accepts, or the parse throws
        // IllegalArgumentException.
        val palette = DriveApplication.getDriveContext().resources.getStringArray(R.array.colorPaletteHex)
        var sum = 0
        for (char in name)
            sum += char.code

        return Color.parseColor(palette[sum % palette.size])
    }

    fun getServerAddress(server: String): String {
        return if (server.contains("https://", true) ||
                server.contains("http://", true)) {
            server.lowercase(Locale.getDefault())
        } else {
            "https://${server.lowercase(Locale.getDefault())}"
        }
    }

    /**
     * Converts dp to physical pixels for the current screen density. Adding 0.5 before truncating
     * rounds to nearest for non-negative values: at density 2.625, 76 dp is 199.5 and becomes 200.
     */
    fun dpAsPixels(dp: Int): Int {
        val metrics = DriveApplication.getDriveContext().resources.displayMetrics
        val fpixels = metrics.density * dp
        return (fpixels + 0.5f).toInt()
    }

    /**
     * Returns the content as text with every line ending as '\n', so CRLF input is normalised and
     * a final newline is always added. If the resolver returns no stream, the result is an empty
     * string. Both the stream and the reader are closed by use, even on error.
     */
    fun readTextFromUri(context: Context, uri: Uri): String {
        val stringBuilder = StringBuilder()
        context.contentResolver.openInputStream(uri)?.use { inputStream ->
            BufferedReader(InputStreamReader(inputStream)).use { reader ->
                var line: String? = reader.readLine()
                while (line != null) {
                    stringBuilder.append(line).append('\n')
                    line = reader.readLine()
                }
            }
        }
        return stringBuilder.toString()
    }

    /**
     * Builds an OkHttpClient that checks server certificates against the device's system CA store
     * and checks the host name against the certificate. Each connect, write and read phase is
     * limited to 15 seconds. Any setup failure is rethrown unchecked, so callers get no client
     * instead of a weaker one.
     */
    fun getValidatingOkHttpClient(): OkHttpClient {
        try {
            // The system's trust manager, which validates certificate chains against its CAs
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // Passing a null KeyStore makes the factory load the platform's default trusted CAs.
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers: Array<TrustManager> = trustManagerFactory.trustManagers

            // Install the validating trust manager
            val sslContext = SSLContext.getInstance("SSL")
            // The null first argument means no client certificate is offered. The trust managers
            // come from the factory above.
            sslContext.init(null, trustManagers, SecureRandom())
            // Create an ssl socket factory with that manager
            val sslSocketFactory = sslContext.socketFactory
            val builder = OkHttpClient.Builder()
            // OkHttp needs the X509TrustManager next to the socket factory to clean certificate
            // chains. The first entry from the default factory is assumed to be that type, and if
            // it is not, the cast throws into the catch.
            builder.sslSocketFactory(
                sslSocketFactory,
                trustManagers[0] as X509TrustManager
            )
            // OkHostnameVerifier matches the requested host against the certificate's subject
            // alternative names.
            builder.hostnameVerifier(OkHostnameVerifier)
            return builder
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    /**
     * Fills a header ImageView for an item. Images, text documents and presentations get a
     * server-rendered preview cropped to fill the view. Any other file gets its MIME icon with 76
     * dp padding above and below. An item with no MIME type gets the folder icon.
     */
    fun setImageToolbar(imageView: ImageView, item: Item, context: Context) {
        // The scale is reset because the same view may have been scaled for an earlier item.
        imageView.scaleX = 1f
        imageView.scaleY = 1f
        val mimeType = item.mimeType

        // Previews are only requested for these groups. Other types get a local icon, with no
        // network call.
        if (mimeType != null && (mimeType.contains("image/")
                        || Enums.MimeGroups.TEXT_DOCUMENT.values.any { mimeType.contains(it) }
                        || Enums.MimeGroups.PRESENTATION.values.any { mimeType.contains(it) })
        ) {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.setPadding(Utils.dpAsPixels(0), Utils.dpAsPixels(0), Utils.dpAsPixels(0), Utils.dpAsPixels(0))
            // Clearing the tint mode stops the tint meant for icons from colouring the photo
            // preview.
            imageView.imageTintMode = null
            // The preview URL carries the URL-encoded nodeId and preview=1. The session cookie is
            // sent as a header, so an auth token must be stored, or the !! throws.
            val drawableGildeUrl = GlideUrl(
                "${PreferencesManager.getServer()}/service/extension/drive/${URLEncoder.encode(item.nodeId, "utf-8")}?preview=1",
                LazyHeaders.Builder()
                    .addHeader("Cookie", PreferencesManager.getAuthToken()!!)
                    .build()
            )
            // DiskCacheStrategy.ALL keeps both the downloaded data and the transformed image on
            // disk, so reopening the same item does not download it again.
            GlideApp.with(context)
                .load(drawableGildeUrl)
                .centerCrop()
                .centerInside()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView)
        } else {
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            imageView.setPadding(Utils.dpAsPixels(0), Utils.dpAsPixels(76), Utils.dpAsPixels(0), Utils.dpAsPixels(76))
            // A null MIME type is treated as a folder here, the same rule getItemTypeFromMimeType
            // uses.
            val drawable = if (mimeType != null) Utils.getDrawableFromMimeType(context, mimeType) else ContextCompat.getDrawable(context, R.drawable.ic_eva_folder_outline)
            imageView.setImageDrawable(drawable)
        }
    }

    /**
     * Registers the download notification channel on API 26+, where notifications need a channel.
     * Older versions have no channels, so nothing happens there. Calling it again with the same id
     * does not create a second channel.
     */
    fun createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val res = DriveApplication.getDriveContext().resources
            val context = DriveApplication.getDriveContext()
            val notificationManager =
                DriveApplication.getDriveContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Download channel
            val downloadChannel = NotificationChannel(
                "notification_channel_download",
                res.getString(R.string.downloads_channel),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            downloadChannel.description =
                context.getString(R.string.toggle_download_notification)
            downloadChannel.importance = NotificationManager.IMPORTANCE_DEFAULT
            notificationManager.createNotificationChannel(downloadChannel)
        }
    }

    /**
     * Shares the MIME rules of getIconCodeFromMimeType, so the list icon and the header icon
     * always agree.
     */
    fun getDrawableFromMimeType(context: Context, mime: String): Drawable? {
        return ContextCompat.getDrawable(context, getIconCodeFromMimeType(mime))
    }

    /**
     * Checks run top to bottom and the first match wins, using substring tests. Type prefixes come
     * first, then "application/pdf", then the archive, presentation, spreadsheet and text groups
     * from Enums.MimeGroups. For example, "video/mp4" gets the video colour, and anything
     * unmatched gets the blank document colour. The order must stay the same as in
     * getIconCodeFromMimeType and getItemTypeFromMimeType.
     */
    fun getColorFromMimeType(context: Context, mime: String): Int {
        return when {
            mime.contains("video/") -> {
                ContextCompat.getColor(context, R.color.file_video)
            }
            mime.contains("image/") -> {
                ContextCompat.getColor(context, R.color.file_image)
            }
            mime.contains("audio/") -> {
                ContextCompat.getColor(context, R.color.file_audio)
            }
            mime.contains("application/pdf") -> {
                ContextCompat.getColor(context, R.color.file_pdf)
            }
            Enums.MimeGroups.ARCHIVE.values.any { mime.contains(it) } -> {
                ContextCompat.getColor(context, R.color.file_zip)
            }
            Enums.MimeGroups.PRESENTATION.values.any { mime.contains(it) } -> {
                ContextCompat.getColor(context, R.color.file_presentation)
            }
            Enums.MimeGroups.SPREADSHEET.values.any { mime.contains(it) } -> {
                ContextCompat.getColor(context, R.color.file_calc)
            }
            Enums.MimeGroups.TEXT_DOCUMENT.values.any { mime.contains(it) } -> {
                ContextCompat.getColor(context, R.color.file_docs)
            }
            else -> {
                ContextCompat.getColor(context, R.color.file_blank_doc_VCard)
            }
        }
    }

    /**
     * Returns a drawable resource id, not a Drawable, so callers without a context can store it.
     * It uses the same ordered checks as getColorFromMimeType, so keep the three classifiers in
     * step when adding a group.
     */
    fun getIconCodeFromMimeType(mime: String): Int {
        return when {
            mime.contains("video/") -> {
                R.drawable.ic_eva_file_video_outline
            }
            mime.contains("image/") -> {
                R.drawable.ic_eva_file_image_outline
            }
            mime.contains("audio/") -> {
                R.drawable.ic_eva_file_audio_outline
            }
            mime.contains("application/pdf") -> {
                R.drawable.ic_eva_file_pdf_outline
            }
            Enums.MimeGroups.ARCHIVE.values.any { mime.contains(it) } -> {
                R.drawable.ic_eva_file_zip_outline
            }
            Enums.MimeGroups.PRESENTATION.values.any { mime.contains(it) } -> {
                R.drawable.ic_eva_file_presentation_outline
            }
            Enums.MimeGroups.SPREADSHEET.values.any { mime.contains(it) } -> {
                R.drawable.ic_eva_file_calc_outline
            }
            Enums.MimeGroups.TEXT_DOCUMENT.values.any { mime.contains(it) } -> {
                R.drawable.ic_eva_file_text_outline
            }
            else -> {
                R.drawable.ic_eva_file_outline
            }
        }
    }

    /**
     * Opens the system document picker for any openable file. The result comes back to the
     * activity's onActivityResult with Const.UPLOAD_REQUEST.
     */
    fun performFileSearch(activity: Activity) {
        // ACTION_OPEN_DOCUMENT is the intent to choose a file via the system's file
        // browser.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE)

        // With multiple selection allowed, picked files may arrive as ClipData instead of a single
        // data Uri, so the result handler must check both.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

        // Show all documents available via installed storage providers.
        intent.type = "*/*"
        activity.startActivityForResult(intent, Const.UPLOAD_REQUEST)
    }

    /**
     * Shows a dialog that asks for a folder name and, on Done, asks the server to create the
     * folder under parentNodeUUID. The local list is not updated here, and the response is only
     * logged.
     */
    @Suppress("DEPRECATION")
    fun creteNewFolder(parentNodeUUID: String?, context: Context) {
        val dialog = MaterialDialog(context).title(R.string.action_crete_new_folder)
        // With waitForPositiveButton false, the callback runs on every text change. It keeps Done
        // disabled and shows an error while the field is empty, so an empty name cannot be sent.
        dialog.input(
            hintRes = R.string.type_name_new_folder,
            maxLength = 60,
            waitForPositiveButton = false,
            allowEmpty = false,
            callback = { dialog1, text ->
                val inputField = dialog1.getInputField()
                val okToNext = text.toString().isNotEmpty()
                inputField.error = if (okToNext) null else "This field is required"
                dialog1.getActionButton(WhichButton.POSITIVE).isEnabled = okToNext
            }
        )
        dialog.negativeButton(R.string.cancel)
        dialog.positiveButton(R.string.done)
        // The name is sent as Base64 of its UTF-8 bytes. NO_WRAP keeps it on one line with no
        // trailing newline, so "A" is sent as "QQ==".
        dialog.positiveButton(click = { dialog1 ->
            val folderName = dialog1.getInputField().text.toString()
            val folderNameEncoded = Base64.encodeToString(
                folderName
                    .toByteArray(charset = Charset.forName("UTF-8")), Base64.NO_WRAP
            )
            RestClient.getInstance().service.postCreateFolder(folderNameEncoded, parentNodeUUID)
                .enqueue(
                    object : Callback<FolderCreationStatus> {
                        // Both success and HTTP error responses arrive here. They are only logged,
                        // so the user gets no sign of a server-side refusal.
                        override fun onResponse(
                            call: Call<FolderCreationStatus>,
                            response: Response<FolderCreationStatus>
                        ) {
                            Log.d(TAG, response.toString())
                        }

                        // Network or conversion failures are only logged for folder creation,
                        // unlike the rename helpers, which show a toast.
                        override fun onFailure(call: Call<FolderCreationStatus>, t: Throwable) {
                            Log.e(TAG, "enqueue failed", t)
                        }
                    })
        })
        dialog.show()
    }

    /**
     * Renames a file or folder while keeping a file's extension out of the edit box. The item is
     * read from Realm on the calling thread. If nodeId matches no item, no dialog is shown and the
     * Realm instance is still closed.
     */
    fun updateFileName(nodeId: String?, context: Context) {
        val realm = RealmManager.getRealmInstance()
        val item = RealmManager.getItem(nodeId ?: "", realm)
        if (item != null) {
            // Folders keep their whole name. For a file, only the text after the last dot counts
            // as its extension, so "report.final.pdf" splits into "report.final" and "pdf".
            val extension: String = if (item.nodeType == "folder") {
                ""
            } else {
                item.name!!.substringAfterLast('.', "")
            }
            val filename: String = if (item.nodeType == "folder") {
                item.name!!
            } else {
                item.name!!.substringBeforeLast('.', "")
            }


            // The dialog's lambdas capture only extension, filename, nodeId and context, not the
            // Realm item. The Realm instance is closed right after show().
            @Suppress("DEPRECATION")
            val dialog = MaterialDialog(context).title(text = context.getString(R.string.rename) + " \"" + filename + "\"")
            dialog.input(
                prefillRes = null,
                hintRes = R.string.type_name_file,
                prefill = filename,
                maxLength = 60,
                waitForPositiveButton = false,
                allowEmpty = false,
                callback = { dialog1, text ->
                    val inputField = dialog1.getInputField()
                    val okToNext = text.toString().isNotEmpty()
                    inputField.error = if (okToNext) null else "This field is required"
                    dialog1.getActionButton(WhichButton.POSITIVE).isEnabled = okToNext
                }
            )
            dialog.negativeButton(R.string.cancel)
            dialog.positiveButton(R.string.done)
            // The text is read when Done is pressed, not from the validation callback, so it is
            // the final edited value.
            dialog.positiveButton(click = { dialog1 ->
                var newFileName = dialog1.getInputField().text.toString()

                val mime = MimeTypeMap.getSingleton()

                // Filter
                if(!extension.isNullOrEmpty() && !mime.getMimeTypeFromExtension(
                        extension
                    ).isNullOrEmpty()){
                    // The old extension is added back only when Android knows a MIME type for it.
                    // With "pdf", typing "summary" sends "summary.pdf". An extension with no known
                    // MIME type is not added back.
                    newFileName = "$newFileName.$extension"
                }


                val newFileNameEncoded = Base64.encodeToString(newFileName.toByteArray(charset = Charset.forName("UTF-8")), Base64.NO_WRAP)
                RestClient.getInstance().service.postRenameNode(newFileNameEncoded, nodeId!!).enqueue(object : Callback<SaveOperationResult> {
                    override fun onResponse(call: Call<SaveOperationResult>, response: Response<SaveOperationResult>) {
                        Log.d(TAG, response.toString())
                    }

                    // Transport failures show a generic retry toast on the context passed in. HTTP
                    // errors reach onResponse and are only logged.
                    override fun onFailure(call: Call<SaveOperationResult>, t: Throwable) {
                        Toast.makeText(context, R.string.error_generic_try_again, Toast.LENGTH_SHORT).show()
                    }
                })
            })
            dialog.show()
        }
        RealmManager.closeRealmInstance(realm)
    }

    /**
     * Renames a folder, using its full current name as both the title and the prefill, with no
     * extension handling. Returns early, after closing Realm, when no item matches.
     */
    fun updateFolderName(nodeId: String?, context: Context) {
        val realm = RealmManager.getRealmInstance()
        val item: Item = RealmManager.getItem(nodeId ?: "", realm) ?: run {
            RealmManager.closeRealmInstance(realm)
            return
        }

        // item.name is read here while the Realm instance is still open, before the closing call
        // below.
        @Suppress("DEPRECATION") val dialog = MaterialDialog(context).title(text = context.getString(R.string.rename) + " \"" + item.name + "\"")
        dialog.input(
            prefillRes = null,
            hintRes = R.string.type_name_file,
            prefill = item.name,
            maxLength = 60,
            waitForPositiveButton = false,
            allowEmpty = false,
            callback = { dialog1, text ->
                val inputField = dialog1.getInputField()
                val okToNext = text.toString().isNotEmpty()
                inputField.error = if (okToNext) null else "This field is required"
                dialog1.getActionButton(WhichButton.POSITIVE).isEnabled = okToNext
            }
        )
        dialog.negativeButton(R.string.cancel)
        dialog.positiveButton(R.string.done)
        dialog.positiveButton(click = { dialog1 ->

            val newFolderName = dialog1.getInputField().text.toString()
            val newFolderNameEncoded = Base64.encodeToString(newFolderName.toByteArray(charset = Charset.forName("UTF-8")), Base64
                    .NO_WRAP)
            RestClient.getInstance().service.postRenameNode(newFolderNameEncoded, nodeId!!).enqueue(object : Callback<SaveOperationResult> {
                override fun onResponse(call: Call<SaveOperationResult>, response: Response<SaveOperationResult>) {
                    Log.d(TAG, response.toString())
                }

                override fun onFailure(call: Call<SaveOperationResult>, t: Throwable) {
                    Toast.makeText(context, R.string.error_generic_try_again, Toast.LENGTH_SHORT).show()
                }
            })
        })
        dialog.show()
        // This runs right after show(), before any button is pressed. That works because the click
        // handler uses nodeId and the field text, not the Realm item.
        RealmManager.closeRealmInstance(realm)
    }

    /**
     * Maps a stored sort identifier back to its enum. An unknown or outdated identifier falls back
     * to NAME_ASC, so a bad preference never fails.
     */
    fun getOrderEnumFromIdentifier(id: String): Enums.OrderTypes {
        return when(id){
            Enums.OrderTypes.NAME_ASC.identifier -> {
                Enums.OrderTypes.NAME_ASC
            }
            Enums.OrderTypes.NAME_DESC.identifier -> {
                Enums.OrderTypes.NAME_DESC
            }
            Enums.OrderTypes.LAST_MODIFIED_ASC.identifier -> {
                Enums.OrderTypes.LAST_MODIFIED_ASC
            }
            Enums.OrderTypes.LAST_MODIFIED_DESC.identifier -> {
                Enums.OrderTypes.LAST_MODIFIED_DESC
            }
            else -> {
                Enums.OrderTypes.NAME_ASC
            }
        }
    }

    /**
     * A "file" needs a MIME type, and a "folder" must have none. Any other mix, such as a file
     * with no MIME type or an unknown node type, gives UNDEFINED. The MIME checks use the same
     * order as the icon and colour helpers.
     */
    fun getItemTypeFromMimeType(item: Item): Enums.ItemTypes {
        val mimeType = item.mimeType

        if(item.nodeType == "file" && mimeType != null){
            return when {
                mimeType.contains("video/") -> {
                    Enums.ItemTypes.VIDEO
                }
                mimeType.contains("image/") -> {
                    Enums.ItemTypes.IMAGE
                }
                mimeType.contains("audio/") -> {
                    Enums.ItemTypes.AUDIO
                }
                mimeType.contains("application/pdf") -> {
                    Enums.ItemTypes.PDF
                }
                Enums.MimeGroups.ARCHIVE.values.any { mimeType.contains(it) } -> {
                    Enums.ItemTypes.ARCHIVE
                }
                Enums.MimeGroups.PRESENTATION.values.any { mimeType.contains(it) } -> {
                    Enums.ItemTypes.PRESENTATION
                }
                Enums.MimeGroups.SPREADSHEET.values.any { mimeType.contains(it) } -> {
                    Enums.ItemTypes.SPREADSHEET
                }
                Enums.MimeGroups.TEXT_DOCUMENT.values.any { mimeType.contains(it) } -> {
                    Enums.ItemTypes.DOCUMENT
                }
                else -> {
                    Enums.ItemTypes.OTHER
                }
            }
        } else if (item.nodeType == "folder" && mimeType == null) {
            return Enums.ItemTypes.FOLDER
        }

        return Enums.ItemTypes.UNDEFINED
    }

    /**
     * Adds up the sizes of the direct entries of the download directory only. A subdirectory adds
     * just its own length(), not its contents. The directory must exist: listFiles returns null
     * otherwise and the !! throws.
     */
    fun getUsedSpaceOnDiskInByte(): Long {
        val file = File(getDownloadDirPath())
        var usedSpace: Long = 0
        for (fileItem in file.listFiles()!!) {
            usedSpace += fileItem.length()
        }

        return usedSpace
    }

    /**
     * Free space on the data partition available to this app, as free blocks times block size:
     * 1000 blocks of 4096 bytes gives 4,096,000.
     */
    fun getAvailableInternalMemorySizeInByte(): Long {
        val path: File = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize: Long = stat.blockSizeLong
        val availableBlocks: Long = stat.availableBlocksLong
        return availableBlocks * blockSize
    }

    /**
     * Reports true only for a connected Wi-Fi network, so mobile data or Ethernet gives false.
     */
    fun isConnectedViaWifi(): Boolean {
        val cm = DriveApplication.getDriveContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * A total quota of 0 is read as unlimited and returns Long.MAX_VALUE. Otherwise the result is
     * total minus used: 10000 and 2500 give 7500. It can be negative if used is above total.
     */
    fun getAvailableDriveSpaceInBytes(): Long {
        return if (PreferencesManager.getDriveTotalQuota() == 0L) {
            Long.MAX_VALUE
        } else {
            PreferencesManager.getDriveTotalQuota() - PreferencesManager.getDriveUsedQuota()
        }
    }

    /**
     * Only builds the path. Unlike getTempFilesDirectoryPath, it does not create the directory.
     */
    fun getDownloadDirPath(): String {
        return DriveApplication.getDriveContext().filesDir.absolutePath + "/Download"
    }

    /**
     * mkdir creates only the last level, which works because filesDir already exists. If creation
     * fails, the path is still returned.
     */
    fun getTempFilesDirectoryPath(): String {
        val tempFilesDir = DriveApplication.getDriveContext().filesDir.absolutePath + "/TempFiles"
        val file = File(tempFilesDir)
        if(!file.exists()){
            file.mkdir()
        }

        return file.absolutePath
    }

    /**
     * Maps a permission code to the highest level whose code it reaches, which needs NONE, VIEW,
     * EDIT and SHARE codes to rise in that order. A code from VIEW up to just below EDIT is VIEW,
     * and anything at or above SHARE is SHARE. Codes below VIEW that are not exactly NONE fall to
     * NONE.
     */
    fun getAclTypeByCode(code: Int): Enums.ACLType{
        return when {
            code == Enums.ACLType.NONE.code -> {
                Enums.ACLType.NONE
            }
            code in Enums.ACLType.VIEW.code until Enums.ACLType.EDIT.code -> {
                Enums.ACLType.VIEW
            }
            code in Enums.ACLType.EDIT.code until Enums.ACLType.SHARE.code -> {
                Enums.ACLType.EDIT
            }
            code >= Enums.ACLType.SHARE.code -> {
                Enums.ACLType.SHARE
            }
            else -> {
                Enums.ACLType.NONE
            }
        }
    }

    /**
     * Removes local items of one list that the server did not send again during the current
     * WebSocket connection. The list is chosen by a fragment query or by a folder. If both are
     * given, the folder wins, because it is assigned last. An unknown query with no folder deletes
     * nothing.
     */
    fun manageDeletePermanentlyFiles(query: String?, folderID: String?){
        val realm = RealmManager.getRealmInstance()
        var items: RealmResults<Item>? = null
        if(!query.isNullOrEmpty()){
            items = when (query) {
                Enums.FragmentType.SHARED_BY_ME.query -> {
                    RealmManager.getSharedByMeItems(realm)
                }
                Enums.FragmentType.SHARED_WITH_ME.query -> {
                    RealmManager.getSharedWithMeItems(realm)
                }
                Enums.FragmentType.STARRED.query -> {
                    RealmManager.getStarredItems(realm)
                }
                Enums.FragmentType.TRASH.query -> {
                    RealmManager.getDeletedItems(realm)
                }
                else -> {
                    null
                }
            }
        }
        if(!folderID.isNullOrEmpty()){
            items = RealmManager.getItemsInFolder(folderID, realm)
        }

        if (items != null) {
            // Non-temporary items not received from the server since the current connection are removed
            val deleteItems = items.filter { !it.isTemporary && (it.lastServerReceptionDate ?: 0L) < WSManager.connectionDate }
            val itemsIDs = mutableListOf<String>()
            for(item in deleteItems){
                itemsIDs.add(item.nodeId)
            }
            // deleteItems is only called when at least one id was collected.
            if(itemsIDs.isNotEmpty()) {
                RealmManager.deleteItems(itemsIDs.toTypedArray())
            }
        }
        RealmManager.closeRealmInstance(realm)
    }

    /**
     * A network that is still connecting counts as available. When none is found, a toast is shown
     * as a side effect, so callers should not show their own message as well.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        val isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting
        if(!isConnected) Toast.makeText(context, context.getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show()
        return isConnected
    }

    /**
     * Matches against the constant names exactly and with case, so
     * enumContains<Enums.OrderTypes>("NAME_ASC") is true and "name_asc" is false. It must be
     * inline and reified so T's constants can be read at the call site.
     */
    inline fun <reified T : Enum<T>> enumContains(name: String): Boolean {
        return enumValues<T>().any { it.name == name }
    }

    /**
     * Percentage rounded down: 512 of 2048 bytes gives 25. Because the division is in floating
     * point, a size of 0 does not throw: 0 of 0 gives NaN, which becomes 0, and more than 0 of 0
     * gives Infinity, which becomes Int.MAX_VALUE.
     */
    fun getDownloadProgress(size: Long, currentDownloadedSize: Long): Int {
        return (currentDownloadedSize.toFloat() / size * 100).toInt()
    }
}
