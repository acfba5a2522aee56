/*
 * Opens files in PreviewActivity the way the drive does: it starts the activity through the
 * FilePreview builder from a plain activity and then builds the started intent. It then checks the
 * placeholder the activity shows. A file shorter than its declared size is treated as incomplete,
 * so nothing opens and sharing asks for the whole file. An SVG gets the not-supported placeholder
 * and no fragment.
 */
package com.jalretia.zextrasfilepreview.Activities

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.jalretia.zextrasfilepreview.FilePreview
import com.jalretia.zextrasfilepreview.R

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreviewActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Opens the file through the library's builder, as the drive does. */
    private fun preview(file: File, size: Int): PreviewActivity {
        // A throwaway activity to start the preview from; only the intent it starts is used.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        FilePreview.filePath(file.path).fileName(file.name).fileSize(size).forcePDFRender(false).activity(from).startPreview()
        val intent = shadowOf(app).nextStartedActivity
        // Idling the main looper lets the work posted during setup fill in the screen before the
        // test reads it.
        return Robolectric.buildActivity(PreviewActivity::class.java, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun anIncompleteFileIsNotShownAndItsMenuAsksForTheWholeFile() {
        // Ten bytes on disk against a declared size of 100 make the file incomplete.
        val part = File(app.filesDir, "report.pdf").apply { writeBytes(ByteArray(10)) }
        val preview = preview(part, 100)
        assertEquals(app.getString(R.string.file_not_available), text(preview, R.id.placeholder_file_subtitle))
        assertFalse(preview.findViewById<View>(R.id.placeholder_file_open_button).isShown)
        preview.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_share, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.error_need_full_file_for_action),
            text(preview, com.google.android.material.R.id.snackbar_text))
        assertNull(shadowOf(preview).nextStartedActivity)
        // Setting PREVIEW_ERROR for this path finishes the open preview.
        FilePreview.setState(part.path, "PREVIEW_ERROR")
        assertTrue(preview.isFinishing)
    }

    @Test
    fun anSvgImageGetsTheNotSupportedPlaceholder() {
        val svg = File(app.filesDir, "logo.svg").apply { writeText("<svg xmlns=\"http://www.w3.org/2000/svg\"/>") }
        // Here the declared size equals the file's length, so the file counts as complete.
        val preview = preview(svg, svg.length().toInt())
        assertEquals(app.getString(R.string.file_type_not_supported), text(preview, R.id.placeholder_file_subtitle))
        assertTrue(preview.findViewById<View>(R.id.placeholder_file_open_button).isShown)
        assertNull(preview.supportFragmentManager.findFragmentById(R.id.fragmentContainer))
    }
}
