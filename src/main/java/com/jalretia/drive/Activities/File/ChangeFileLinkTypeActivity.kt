/*
 * Lets the user choose between a public link and a collaborator link. The current type arrives as
 * the boolean extra link_type, and each option's check image is hidden unless that option is
 * selected. Tapping the option not yet selected flips the flag, returns the new value with result
 * code Const.CHANGED_SOMETHING, and closes the screen; tapping the selected one does nothing.
 * Leaving by back or up without choosing sets no result.
 */
package com.jalretia.drive.Activities.File

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.jalretia.drive.R
import com.jalretia.drive.Utils.Const

class ChangeFileLinkTypeActivity : AppCompatActivity() {
    /**
     * True when the public option is selected, matching which check image is visible.
     */
    private var publicLink = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_link_type)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        setupView()
    }

    private fun setupView() {
        // Without extras no click listeners are attached, so neither option reacts to taps.
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                // getBoolean gives false when the key is missing, so the collaborator option is
                // then preselected.
                publicLink = bundle.getBoolean("link_type")

                if (publicLink) {
                    findViewById<ImageView>(R.id.details_link_img_collaborators).visibility = View.INVISIBLE
                    publicLink = true
                } else {
                    findViewById<ImageView>(R.id.set_link_img_public).visibility = View.INVISIBLE
                    publicLink = false
                }

                findViewById<RelativeLayout>(R.id.link_set_public_controller).setOnClickListener {
                    if (!publicLink) {
                        findViewById<ImageView>(R.id.details_link_img_collaborators).visibility = View.INVISIBLE
                        findViewById<ImageView>(
                            R.id.set_link_img_public
                        ).visibility = View.VISIBLE
                        publicLink = true

                        val data = Intent()
                        data.putExtra("link_type", true)
                        // The result is set before onBackPressed so that it is delivered when the
                        // activity finishes.
                        setResult(Const.CHANGED_SOMETHING, data)

                        onBackPressed()
                    }
                }

                findViewById<RelativeLayout>(R.id.link_set_collaborator_controller).setOnClickListener {
                    if (publicLink) {
                        findViewById<ImageView>(R.id.details_link_img_collaborators).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.set_link_img_public).visibility = View.INVISIBLE
                        publicLink = false

                        val data = Intent()
                        data.putExtra("link_type", false)
                        setResult(Const.CHANGED_SOMETHING, data)

                        onBackPressed()
                    }
                }
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        this@ChangeFileLinkTypeActivity.finish()
        // Plays the slide animations for leaving; onBackPressed does the same.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        this@ChangeFileLinkTypeActivity.finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }
}
