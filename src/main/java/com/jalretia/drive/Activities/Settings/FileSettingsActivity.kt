/*
 * Binds three switches to stored file preferences: download only on Wi-Fi, compress media on
 * upload by default, and show the compression choice dialog. Each switch takes its state from
 * PreferencesManager before its listener is attached. Every toggle then writes straight back, so
 * there is no separate save step. Leaving through up or back closes the screen with a slide
 * animation.
 */
package com.jalretia.drive.Activities.Settings

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.drive.R

class FileSettingsActivity : AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_file_settings)
		setSupportActionBar(findViewById(R.id.toolbar))
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowHomeEnabled(true)
		supportActionBar?.title = getString(R.string.files_settings)
		setupView()
	}

	private fun setupView() {
		val only_on_wifi_switch = findViewById<SwitchCompat>(R.id.only_on_wifi_switch)
		val compress_media_on_upload_switch = findViewById<SwitchCompat>(R.id.compress_media_on_upload_switch)
		val show_compression_choose_dialog_switch = findViewById<SwitchCompat>(R.id.show_compression_choose_dialog_switch)
		// The states are set before the listeners are attached, so restoring them does not trigger
		// a write back to preferences.
		only_on_wifi_switch.isChecked = PreferencesManager.getDownloadOnlyOnWiFi()
		compress_media_on_upload_switch.isChecked = PreferencesManager.getCompressFilesByDefault()
		show_compression_choose_dialog_switch.isChecked = PreferencesManager.getShowDialogOnFileCompress()
		only_on_wifi_switch.setOnCheckedChangeListener { _, isChecked -> PreferencesManager.setDownloadOnlyOnWiFi(isChecked) }
		compress_media_on_upload_switch.setOnCheckedChangeListener { _, isChecked -> PreferencesManager.setCompressFilesByDefault(isChecked) }
		show_compression_choose_dialog_switch.setOnCheckedChangeListener { _, isChecked -> PreferencesManager.setShowDialogOnFileCompress(isChecked) }
	}

	/**
	 * Returns true to mark up navigation as handled once the screen is finishing.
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
}
