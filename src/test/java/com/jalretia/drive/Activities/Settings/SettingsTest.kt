/*
 * Tests the settings screens reached from the drawer: quota and disk use with clearing of local
 * data, the theme choice, the file options and the EULA. Screens are opened through the drawer
 * menu or header and returned by started. settle polls a condition while advancing the main looper
 * 50 ms at a time, so delayed UI updates run before each check. Server figures such as used bytes
 * come from the stub store, so expected texts are built from them rather than fixed.
 */
package com.jalretia.drive.Activities.Settings

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat

import com.github.barteksc.pdfviewer.PDFView
import com.github.lzyzsd.circleprogress.ArcProgress
import com.google.android.material.navigation.NavigationView
import com.jalretia.drive.Activities.Main.MainActivity
import com.jalretia.drive.DriveTest
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Enums.AppTheme
import com.jalretia.drive.Utils.Utils
import com.leinardi.android.speeddial.FabWithLabelView
import com.leinardi.android.speeddial.SpeedDialView

import java.io.File
import java.time.Duration

import kotlin.math.roundToInt

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs

import stubs.server.Content

class SettingsTest : DriveTest() {
    /**
     * The three file-setting toggles. One click each turns them all off, so they start on.
     */
    private val switches = listOf(R.id.only_on_wifi_switch, R.id.compress_media_on_upload_switch, R.id.show_compression_choose_dialog_switch)

    private fun settle(what: String, condition: () -> Boolean) = waitFor(what) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }

    private fun <T : Activity> open(main: MainActivity, item: Int, cls: Class<T>): T {
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        return started(cls, main)
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Opens the settings from the drawer's header, on a device with 4 MB free. */
    private fun settings(main: MainActivity): SettingsActivity {
        // With Robolectric's 4096-byte blocks, 1024 available blocks are the 4 MB shown after of
        // in the disk text.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4096, 2048, 1024)
        main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<View>(R.id.user_header).performClick()
        return started(SettingsActivity::class.java, main)
    }

    @Test
    fun settingsShowQuotaAndDiskUseAndClearingEmptiesTheDownloads() {
        val main = signIn()
        val downloads = File(Utils.getDownloadDirPath())
        // 3000 bytes in the downloads folder: 3000 / 1024 rounds to the 2.93 KB expected below.
        File(downloads, "old_1_copy.txt").writeBytes(ByteArray(3000))
        val settings = settings(main)
        val used = store { usedBytes(userByEmail("alice@example.test")!!) }
        val of = settings.getString(R.string.of)
        settle("quota") { text(settings, R.id.drive_space_info_textView) == "${Utils.fromBytesToSizeString(used)} $of 10 MB" }
        // The gauge shows the percent of alice's 10 MB (10485760 bytes) quota, rounded: 524288
        // used bytes would give 5.
        assertEquals((used * 100f / 10485760).roundToInt(), settings.findViewById<ArcProgress>(R.id.arc_progress_drive_space).progress)
        assertEquals("2.93 KB $of 4 MB", text(settings, R.id.disk_space_info_textView))

        settings.findViewById<View>(R.id.clear_local_data_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the confirmed clearing and the text update run before checking.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, downloads.listFiles()!!.size)
        assertEquals("0 B $of 4 MB", text(settings, R.id.disk_space_info_textView))
    }

    @Test
    fun settingsShowAnUnlimitedQuotaWithoutAGauge() {
        val settings = settings(signIn("bob@example.test", "bob-password"))
        val used = store { usedBytes(userByEmail("bob@example.test")!!) }
        val expected = "${Utils.fromBytesToSizeString(used)} ${settings.getString(R.string.of)} ${settings.getString(R.string.indefinite)}"
        settle("quota") { text(settings, R.id.drive_space_info_textView) == expected }
        // Without a quota limit the text ends in the indefinite word and the gauge is hidden.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.arc_progress_drive_space).visibility)
    }

    @Test
    fun darkThemeSetsTheNightModeAndSurvivesARestart() {
        val main = signIn()
        val theme = open(main, R.id.nav_theme_settings, ThemeSettingsActivity::class.java)
        val spinner = theme.findViewById<Spinner>(R.id.theme_spinner)
        // Picks the spinner position whose item is the dark theme's title.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == AppTheme.DARK.title })
        settle("night mode") { AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES }

        // Resetting the night mode and running the application's onCreate again stands for a
        // restart, and the saved choice must set dark again.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val again = open(main, R.id.nav_theme_settings, ThemeSettingsActivity::class.java)
        assertEquals(AppTheme.DARK.title, again.findViewById<Spinner>(R.id.theme_spinner).selectedItem)
        assertEquals(AppTheme.DARK.description, text(again, R.id.theme_info_textView))
    }

    @Test
    fun fileSettingsAreSavedAndTheUploadFollowsThem() {
        val main = signIn()
        val files = open(main, R.id.nav_files_settings, FileSettingsActivity::class.java)
        // Each click flips one toggle. Reopening the screen shows all three read back as off.
        switches.forEach { files.findViewById<SwitchCompat>(it).performClick() }
        val again = open(main, R.id.nav_files_settings, FileSettingsActivity::class.java)
        assertEquals(listOf(false, false, false), switches.map { again.findViewById<SwitchCompat>(it).isChecked })

        // A small green PNG to upload.
        val picture = File(app.cacheDir, "photo.png").apply { writeBytes(Content.png("#00aa00")) }
        main.findViewById<SpeedDialView>(R.id.fab).findViewById<FabWithLabelView>(R.id.fab_upload_file).fab.performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        // Answers the file picker with the picture, as if the user chose it.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        settle("upload") { store { nodeByName("photo.png") } != null }
        // With those options off, no compression dialog appears and the stored bytes equal the
        // file's.
        assertNull(ShadowDialog.getLatestDialog())
        assertArrayEquals(picture.readBytes(), store { nodeByName("photo.png")!!.bytes })
    }

    @Test
    fun aboutShowsTheEula() {
        val main = signIn()
        val about = open(main, R.id.nav_about, AboutActivity::class.java)
        // The EULA PDF counts as loaded once it reports one page.
        settle("EULA") { about.findViewById<PDFView>(R.id.pdfView).pageCount == 1 }
    }
}
