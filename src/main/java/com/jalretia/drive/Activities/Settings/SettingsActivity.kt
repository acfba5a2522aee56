/*
 * Shows device disk usage and cloud drive quota as arc gauges with size text, and offers a button
 * that clears local temporary files. The drive gauge is first drawn from quota values cached in
 * PreferencesManager. It is redrawn on the UI thread once NetworkUtils.updateDriveQuota responds,
 * and a failed request leaves the cached values on screen. Clearing local data asks for
 * confirmation first, then refreshes only the disk gauge after removal finishes.
 */
package com.jalretia.drive.Activities.Settings

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.github.lzyzsd.circleprogress.ArcProgress
import com.google.android.material.snackbar.Snackbar
import com.jalretia.drive.Managers.FileManager
import com.jalretia.drive.Managers.Network.NetworkUtils
import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Utils

import java.io.IOException

import kotlin.math.roundToInt

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class SettingsActivity : AppCompatActivity() {
	val TAG = "SettingsActivity"
	/**
	 * These getters look the view up again on every access instead of caching it.
	 */
	private val arc_progress_drive_space get() = findViewById<ArcProgress>(R.id.arc_progress_drive_space)
	private val drive_space_info_textView get() = findViewById<TextView>(R.id.drive_space_info_textView)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_settings)
		setSupportActionBar(findViewById(R.id.toolbar))
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowHomeEnabled(true)
		setupView()
	}

	private fun setupView() {
		title = getString(R.string.settings)
		setupSpaceOnDeviceCounter()
		setupDriveMemoryCounter()
		// The redraw is posted with runOnUiThread because this callback may arrive off the main
		// thread.
		NetworkUtils.updateDriveQuota(object : Callback {
			override fun onResponse(call: Call, response: Response) {
				runOnUiThread {
					setupDriveMemoryCounter()
				}
			}

			override fun onFailure(call: Call, e: IOException) {
			}
		})
		findViewById<View>(R.id.clear_local_data_button).setOnClickListener {
			AlertDialog.Builder(this@SettingsActivity)
				   .setTitle(this@SettingsActivity.getString(R.string.clear_local_data))
				   .setMessage(this@SettingsActivity.getString(R.string.clear_local_data_msg))
				   .setPositiveButton(this@SettingsActivity.getString(R.string.proceed)) { _, _ ->
					   FileManager.removeTemporaryFiles {
						   Snackbar.make(
							   this@SettingsActivity.findViewById(R.id.settings_activity_container),
							   this@SettingsActivity.getString(R.string.clear_local_data_finished),
							   Snackbar.LENGTH_LONG
						   ).show()
						   // Recomputed after removal because deleting temporary files changes the
						   // used-space figure, while the drive quota is left untouched.
						   setupSpaceOnDeviceCounter()
					   }
				   }
				   .setNegativeButton(android.R.string.cancel) { _, _ ->
				   }
				   .setCancelable(true)
				   .show()
		}
	}

	fun setupSpaceOnDeviceCounter() {
		// Used space as a percent of available internal memory: 2 GB used of 8 GB gives 25.
		// toFloat prevents Long division, which would give 0 for any value below the total.
		val usedSpace = Utils.getUsedSpaceOnDiskInByte().toFloat() / Utils.getAvailableInternalMemorySizeInByte() * 100
		findViewById<ArcProgress>(R.id.arc_progress_disk_space).progress = usedSpace.roundToInt()
		val info = "${Utils.fromBytesToSizeString(Utils.getUsedSpaceOnDiskInByte())} ${this.getString(R.string.of)} ${Utils.fromBytesToSizeString(
			Utils.getAvailableInternalMemorySizeInByte())}"
		findViewById<TextView>(R.id.disk_space_info_textView).text = info
	}

	fun setupDriveMemoryCounter() {
		// A zero total quota means no limit is known, so the gauge is hidden and the text reads
		// used of indefinite; this branch also avoids dividing by zero.
		if (PreferencesManager.getDriveTotalQuota() != 0L) {
			arc_progress_drive_space.visibility = View.VISIBLE
			// For example, 3 GB used of 15 GB gives 20 on the gauge.
			val usedSpace = PreferencesManager.getDriveUsedQuota().toFloat() / PreferencesManager.getDriveTotalQuota() * 100
			arc_progress_drive_space.progress = usedSpace.roundToInt()
			val info = "${Utils.fromBytesToSizeString(PreferencesManager.getDriveUsedQuota())} ${this.getString(R.string.of)} ${Utils.fromBytesToSizeString(
				PreferencesManager.getDriveTotalQuota())}"
			drive_space_info_textView.text = info
		}
		else {
			arc_progress_drive_space.visibility = View.GONE
			val info = "${Utils.fromBytesToSizeString(PreferencesManager.getDriveUsedQuota())} ${this.getString(R.string.of)} ${this.getString(
				R.string.indefinite)}"
			drive_space_info_textView.text = info
		}
	}

	override fun onSupportNavigateUp(): Boolean {
		finish()
		return true
	}

	override fun onBackPressed() {
		super.onBackPressed()
		finish()
	}
}
