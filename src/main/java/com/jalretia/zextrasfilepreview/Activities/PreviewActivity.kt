/*
 * Shows a downloaded or downloading file in a screen that picks an image, video, audio or PDF
 * preview fragment, or falls back to a placeholder card. The file path, expected size and options
 * come from the launching intent. A file counts as ready only when it exists on disk with its full
 * expected size, or with any nonzero size when PDF rendering is forced. The activity registers
 * itself with FilePreview as the download listener. Progress and state callbacks for the same path
 * update the placeholder, and a finished download reruns setupView so the preview replaces it.
 */
package com.jalretia.zextrasfilepreview.Activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.jalretia.zextrasfilepreview.FileManager.getFileType
import com.jalretia.zextrasfilepreview.FileManager.getMimeType
import com.jalretia.zextrasfilepreview.FileManager.openItemIntent
import com.jalretia.zextrasfilepreview.FileManager.saveFileInExternalDir
import com.jalretia.zextrasfilepreview.FileManager.shareItemIntent
import com.jalretia.zextrasfilepreview.FilePreview
import com.jalretia.zextrasfilepreview.R
import com.jalretia.zextrasfilepreview.Interfaces.DownloadManagerInterface
import com.jalretia.zextrasfilepreview.Utils.Enums
import com.jalretia.zextrasfilepreview.Utils.Enums.FileType.*
import com.jalretia.zextrasfilepreview.Utils.Utils.fromBytesToSizeString
import java.io.File

class PreviewActivity : AppCompatActivity(), DownloadManagerInterface {

    /**
     * Set from the intent; it is the key for the FilePreview stop and retry lambda maps and the
     * filter for download callbacks.
     */
    var filePath: String = ""
    /**
     * Expected size in bytes, compared with the on-disk length to decide whether the download is
     * complete.
     */
    var fileSize: Int = 0
    /**
     * Drawable resource id for the placeholder icon; when null, the icon comes from the file type
     * instead.
     */
    var fileIconCode: Int? = null
    var fileName: String? = null
    /**
     * When true, a partially written nonzero file counts as ready, and types with no preview of
     * their own go to the PDF fragment.
     */
    var forcePDFRender: Boolean = false
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val navigation_activity_container by lazy { findViewById<View>(R.id.navigation_activity_container) }
    private val placeholder_file_visualizer by lazy { findViewById<View>(R.id.placeholder_file_visualizer) }
    private val placeholder_file_image by lazy { findViewById<ImageView>(R.id.placeholder_file_image) }
    private val placeholder_file_title by lazy { findViewById<TextView>(R.id.placeholder_file_title) }
    private val placeholder_file_subtitle by lazy { findViewById<TextView>(R.id.placeholder_file_subtitle) }
    private val placeholder_file_info by lazy { findViewById<TextView>(R.id.placeholder_file_info) }
    private val placeholder_file_open_button by lazy { findViewById<Button>(R.id.placeholder_file_open_button) }
    private val placeholder_file_stop_download_button by lazy { findViewById<Button>(R.id.placeholder_file_stop_download_button) }
    private val placeholder_file_retry_download_button by lazy { findViewById<Button>(R.id.placeholder_file_retry_download_button) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // FilePreview holds one listener, so download callbacks come to this screen until
        // onDestroy clears it.
        FilePreview.downloadManagerInterface = this

        setupView()
    }

    override fun onDestroy() {
        super.onDestroy()
        FilePreview.downloadManagerInterface = null
    }

    /**
     * Decides between a preview fragment and the placeholder, and wires the placeholder buttons.
     * It runs again after a download completes, so every step here must tolerate a second call.
     */
    private fun setupView() {
        if (!intent.hasExtra("file_path") || !intent.hasExtra("file_size")) {
            Toast.makeText(
                this,
                getString(R.string.invalid_file_path_retry),
                Toast.LENGTH_LONG
            ).show()
            finish()
        } else {
            // If the path extra holds null, this returns before any view is set up.
            filePath = intent.extras!!.getString("file_path") ?: return
            fileSize = intent.extras!!.getInt("file_size")
        }
        if (intent.hasExtra("file_name")) {
            fileName = intent.extras!!.getString("file_name")
        }
        if (intent.hasExtra("force_pdf_render")) {
            forcePDFRender = intent.extras!!.getBoolean("force_pdf_render")
        }
        if (intent.hasExtra("file_icon_code")) {
            fileIconCode = intent.extras!!.getInt("file_icon_code")
        }

        val currentFile = File(filePath)
        this.title = fileName ?: currentFile.name

        val mimeType: String? = currentFile.getMimeType()
        val fileType: Enums.FileType = currentFile.getFileType()

        // Readiness check, kept in step with manageFileStatus. For example, with fileSize 2048 and
        // 1024 bytes on disk, the placeholder is shown. With forcePDFRender set, the same 1024
        // bytes are rendered.
        if (currentFile.exists() && (currentFile.length().toInt() == fileSize || (forcePDFRender && currentFile.length()
                .toInt() != 0))
        ) {
            placeholder_file_visualizer.visibility = LinearLayout.GONE

            when (fileType) {
                IMAGE -> {
                    // Extensions in UNSUPPORTED_IMAGE_EXTENSIONS are classed as images but get the
                    // unsupported card instead of the image fragment.
                    if (UNSUPPORTED_IMAGE_EXTENSIONS.contains(currentFile.extension)) {
                        mimeTypeNotSupported(mimeType, currentFile)
                    } else {
                        show(ImagePreviewFragment.newInstance(filePath))
                    }
                }
                VIDEO -> {
                    show(VideoPreviewFragment.newInstance(filePath))
                }
                AUDIO -> {
                    show(AudioPreviewFragment.newInstance(filePath, fileName ?: currentFile.name))
                }
                PDF -> {
                    show(PdfPreviewFragment.newInstance(filePath))
                }
                else -> {
                    // Forcing PDF rendering sends every type outside image, video, audio and PDF
                    // to the PDF fragment.
                    if (forcePDFRender) {
                        show(PdfPreviewFragment.newInstance(filePath))
                    } else {
                        mimeTypeNotSupported(mimeType, currentFile)
                    }
                }
            }
        } else {
            // The file is missing or incomplete, so the card shows the icon and title and hides
            // the open button, which would hand over a partial file.
            placeholder_file_visualizer.visibility = LinearLayout.VISIBLE
            placeholder_file_image.setImageDrawable(
                if (fileIconCode != null) {
                    ContextCompat.getDrawable(this, fileIconCode!!)
                } else {
                    fileType.getDrawable(this)
                }
            )
            placeholder_file_title.text = fileName ?: currentFile.name
            placeholder_file_subtitle.text = getString(R.string.file_not_available)
            placeholder_file_info.visibility = TextView.GONE
            placeholder_file_open_button.visibility = Button.GONE
        }
        // setOnClickListener replaces any earlier listener, so repeated setupView calls do not
        // stack handlers.
        placeholder_file_open_button.setOnClickListener {
            openItemIntent(this, filePath)
        }

        placeholder_file_stop_download_button.setOnClickListener {
            // The lambdas are looked up by path at click time; when none is registered, the click
            // does nothing.
            FilePreview.stopDownloadLambdas[filePath]?.invoke()
        }

        placeholder_file_retry_download_button.setOnClickListener {
            FilePreview.retryDownloadLambdas[filePath]?.invoke()
        }
    }

    /**
     * Shows the placeholder for a complete file that has no in-app preview. The open button is
     * made visible so another app can handle the file, and the info line shows the local size.
     */
    fun mimeTypeNotSupported(mimeType: String?, currentFile: File) {
        val fileType: Enums.FileType = currentFile.getFileType()
        placeholder_file_visualizer.visibility = LinearLayout.VISIBLE
        placeholder_file_open_button.visibility = Button.VISIBLE

        placeholder_file_image.setImageDrawable(fileType.getDrawable(this))
        // Tints the type icon with the type colour; the missing-file branch in setupView sets no
        // tint.
        placeholder_file_image.setColorFilter(fileType.getColor(this))
        placeholder_file_title.text = fileName ?: currentFile.name
        placeholder_file_subtitle.text = getString(R.string.file_type_not_supported)
        placeholder_file_info.text = fromBytesToSizeString(currentFile.length().toFloat())
        placeholder_file_info.visibility = TextView.VISIBLE
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.preview_menu, menu)
        val currentFile = File(filePath)
        // Exactly one save item stays visible: media types keep the gallery entry, and every other
        // type keeps the downloads entry.
        if (currentFile.getFileType().isMedia()) {
            menu?.findItem(R.id.action_save_to_downloads)?.isVisible = false
        } else {
            menu?.findItem(R.id.action_save_to_gallery)?.isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val currentFile = File(filePath)

        // Runs the action only when the whole file is available locally
        fun manageFileStatus(action: () -> Unit) {
            if (currentFile.exists()
                && (currentFile.length().toInt() == fileSize
                        || (forcePDFRender && currentFile.length().toInt() != 0))
            ) {
                action()
            } else {
                Snackbar.make(
                    navigation_activity_container,
                    getString(R.string.error_need_full_file_for_action),
                    Snackbar.LENGTH_SHORT
                ).show()
            }
        }

        val fileType: Enums.FileType = currentFile.getFileType()

        return when (item.itemId) {
            R.id.action_share -> {
                manageFileStatus {
                    shareItemIntent(this, filePath, getString(R.string.share))
                }
                true
            }
            R.id.action_open -> {
                manageFileStatus {
                    openItemIntent(this, filePath)
                }
                true
            }
            // Both save items share one handler; fileType and the display name are passed on, and
            // the destination is chosen inside saveFileInExternalDir.
            R.id.action_save_to_gallery,
            R.id.action_save_to_downloads -> {
                manageFileStatus {
                    saveFileInExternalDir(
                        this,
                        filePath,
                        fileType,
                        fileName ?: currentFile.name,
                        navigation_activity_container
                    )
                }
                true
            }
            else -> {
                // Unhandled items, including the home button, fall through to the default
                // handling.
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Replace keeps at most one preview fragment in the container, so rebuilding after a download
     * swaps out the previous one. A download can end while the screen is in the background, after
     * its state was saved; the fragment is made again from the file then, so that state may go.
     */
    private fun show(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
            .commitAllowingStateLoss()
    }

    /**
     * Up navigation closes the screen with the same reverse slide that onBackPressed uses.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    companion object {
        /**
         * Extensions compared with File.extension to refuse image preview even though the type is
         * IMAGE.
         */
        val UNSUPPORTED_IMAGE_EXTENSIONS = arrayListOf("tiff", "svg")
    }

    /**
     * Callbacks for other paths are ignored. The view changes are posted with runOnUiThread so
     * they run on the main thread, and the stop button and info line are revealed on the first
     * progress update.
     */
    override fun onDownloadProgress(filePath: String, progress: Int) {
        if (this.filePath == filePath) {
            runOnUiThread {
                if (placeholder_file_stop_download_button.visibility != View.VISIBLE) {
                    placeholder_file_stop_download_button.visibility = View.VISIBLE
                }
                if (placeholder_file_info.visibility != View.VISIBLE) {
                    placeholder_file_info.visibility = View.VISIBLE
                }
                placeholder_file_info.text = getString(R.string.download_progress) + ": " + progress + "%"
            }
        }
    }

    /**
     * The state arrives as a string and is matched against Enum names; a string matching none of
     * these branches changes nothing.
     */
    override fun onDownloadState(filePath: String, state: String) {
        if (filePath == this.filePath) {
            if (state == Enums.DownloadState.START.name) {
                placeholder_file_retry_download_button.visibility = View.GONE
                placeholder_file_info.text = getString(R.string.download_starting)
            } else if (state == Enums.DownloadState.COMPLETE.name || state == Enums.DownloadState.UNSET.name) {
                placeholder_file_stop_download_button.visibility = View.GONE
                FilePreview.stopDownloadLambdas.remove(filePath)
                FilePreview.retryDownloadLambdas.remove(filePath)
                setupView()
            } else if (state == Enums.DownloadState.ERROR.name) {
                placeholder_file_stop_download_button.visibility = View.GONE
                placeholder_file_retry_download_button.visibility = View.VISIBLE
                placeholder_file_info.text = getString(R.string.download_error)
            } else if (state == Enums.DownloadState.CANCELLED.name) {
                placeholder_file_stop_download_button.visibility = View.GONE
                placeholder_file_retry_download_button.visibility = View.VISIBLE
                placeholder_file_info.text = getString(R.string.download_cancelled)
            } else if (state == Enums.DownloadState.PREVIEW_ERROR.name) {
                // A preview failure closes this activity and removes its task, instead of leaving
                // a placeholder.
                finishAndRemoveTask()
            }
        }
    }
}
