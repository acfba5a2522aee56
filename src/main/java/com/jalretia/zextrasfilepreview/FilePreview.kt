package com.jalretia.zextrasfilepreview

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Log
import com.jalretia.zextrasfilepreview.Activities.PreviewActivity
import com.jalretia.zextrasfilepreview.Interfaces.DownloadManagerInterface

/**
 * Builder state lives in this singleton and is never reset, so values set for one preview (name,
 * icon, PDF flag) carry over to the next startPreview unless overwritten.
 */
object FilePreview {
    const val TAG = "FilePreview"
    private var activity: Activity? = null
    // For the location and name of the file to open
    private var filePath: String = ""
    private var fileName: String = ""
    private var fileSize: Int = 0
    private var fileIconCode: Int? = null
    // Whether pdf rendering is forced
    private var forcePDFRender = false
    // Bridge for connection with the download manager
    var downloadManagerInterface: DownloadManagerInterface? = null
    // Function callbacks
    var stopDownloadLambdas = hashMapOf<String, () -> Unit>()
    var retryDownloadLambdas = hashMapOf<String, () -> Unit>()

    // Set the activity
    fun activity(value: Activity): FilePreview {
        this.activity = value

        return this
    }

    // Set the location of the file to open
    fun filePath(value: String): FilePreview {
        this.filePath = value

        return this
    }

    // Set the size of the file to open
    fun fileSize(value: Int): FilePreview {
        this.fileSize = value

        return this
    }

    // Set the name of the file to open
    fun fileName(value: String): FilePreview {
        this.fileName = value

        return this
    }

    // Set the icon code passed to the preview
    fun setIcon(value: Int): FilePreview {
        this.fileIconCode = value

        return this
    }

    // Set the callback executed when the user stops the file download
    fun stopDownloadCallback(id: String, callback: () -> Unit = {}): FilePreview {
        stopDownloadLambdas[id] = callback

        return this
    }

    // Set the callback executed when the user retries the file download
    fun retryDownloadCallback(id: String, callback: () -> Unit = {}): FilePreview {
        retryDownloadLambdas[id] = callback

        return this
    }

    // Set the forcePDF rendering
    fun forcePDFRender(value: Boolean): FilePreview {
        forcePDFRender = value

        return this
    }

    /**
     * Forwarded to downloadManagerInterface. While that is null, progress and state updates are
     * silently dropped.
     */
    fun setProgress(filePath: String, value: Int) {
        downloadManagerInterface?.onDownloadProgress(filePath, value)
    }

    fun setState(filePath: String, value: String) {
        downloadManagerInterface?.onDownloadState(filePath, value)
    }

    // Start the preview activity
    fun startPreview() {
        // An empty path or no activity only logs an error. No activity is launched.
        if(filePath.isEmpty() || activity == null) {
            Log.e("FILE_OPEN_ERROR", "Missing data")
            return
        }

        val context = activity?.baseContext
        try {
            val intent = Intent(context, PreviewActivity::class.java).apply {
                // The intent is started from baseContext rather than the Activity itself. Android
                // requires NEW_TASK when starting an activity from a non-Activity context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            intent.putExtra("file_path", filePath)
            intent.putExtra("file_size", fileSize)
            // Optional extras are put only when set, so the receiver sees an absent key rather
            // than false, "" or a null icon.
            if(forcePDFRender) intent.putExtra("force_pdf_render", forcePDFRender)
            if(fileName.isNotEmpty()) intent.putExtra("file_name", fileName)
            fileIconCode?.let { intent.putExtra("file_icon_code", it) }

            context?.startActivity(intent)
            // Must follow startActivity directly for the enter/exit animations to apply to this
            // launch.
            activity?.overridePendingTransition(R.anim.enter, R.anim.exit)
        } catch (e: ActivityNotFoundException) {
            // Only ActivityNotFoundException is caught. Any other exception propagates to the
            // caller.
            Log.e("FILE_OPEN_ERROR", e.message ?: "")
        }
    }
}
