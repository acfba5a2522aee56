/*
 * Shows the EULA PDF bundled in assets in a swipeable viewer. Both the up button and the back
 * press close the screen with a slide animation.
 */
package com.jalretia.drive.Activities.Settings

import android.os.Bundle

import com.github.barteksc.pdfviewer.PDFView
import com.jalretia.drive.Activities.Base.DriveBaseActivity
import com.jalretia.drive.R

class AboutActivity : DriveBaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_about)
		setSupportActionBar(findViewById(R.id.toolbar))
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowHomeEnabled(true)
		setupView()
	}

	override fun onSupportNavigateUp(): Boolean {
		finish()
		// Called after finish so that this slide pair replaces the default exit transition.
		overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
		return true
	}

	override fun onBackPressed() {
		super.onBackPressed()
		overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
	}

	fun setupView() {
		val inputStream = assets.open("eula.pdf")
		findViewById<PDFView>(R.id.pdfView).fromStream(inputStream).enableSwipe(true).autoSpacing(true).load()
	}
}
