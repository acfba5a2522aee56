/*
 * Lets the user edit a file's description. The node id from the intent selects the item in the
 * base class's Realm instance, its current description fills the text field, and the keyboard is
 * shown. Choosing Done sends the text through WSManager. The screen closes only when the network
 * listener reports nodeBaseDetailsResponse for the same id.
 */
package com.jalretia.drive.Activities.File

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.jalretia.drive.Activities.Base.DriveBaseActivity
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Managers.WSManager
import com.jalretia.drive.Models.Realm.Item
import com.jalretia.drive.R

class ChangeFileDescriptionActivity : DriveBaseActivity() {
    private var fileId: String = ""
    private var itemDetails: Item = Item()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_text)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        setupView()
    }

    private fun setupView() {
        // A missing intent, missing extras or missing key all give an empty id, which closes the
        // screen at once.
        fileId = intent?.extras?.getString("nodeId") ?: ""

        if (fileId.isEmpty()) {
            finish()
        } else {
            // The !! throws if no item with this id is stored in Realm.
            itemDetails = RealmManager.getItem(fileId, realm)!!

            // When the item has no description, the generic description string is used as the
            // hint.
            findViewById<EditText>(R.id.et_text_change).hint = itemDetails.itemDescription ?: getString(R.string.description)
            findViewById<EditText>(R.id.et_text_change).setText(itemDetails.itemDescription)
            findViewById<EditText>(R.id.et_text_change).requestFocus()

            // Auto-Show Keyboard
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }
    }

    /**
     * Posted to the UI thread because it closes the screen; responses for other node ids are
     * ignored.
     */
    override fun nodeBaseDetailsResponse(nodeId: String) {
        runOnUiThread {
            if (fileId == nodeId) {
                onBackPressed()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_file_description, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_done) {
            // Blank input is rejected after trimming: for example, three spaces show the error and
            // nothing is sent.
            if (findViewById<EditText>(R.id.et_text_change).text.toString().trim().isEmpty()) {
                findViewById<EditText>(R.id.et_text_change).error = getString(R.string.invalid_text_description)
            } else {
                val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(this.currentFocus!!.windowToken, 0)

                // The untrimmed text is sent with null as the second argument, and the screen
                // stays open until the matching response arrives.
                WSManager.changeNameOrDescription(fileId, null, findViewById<EditText>(R.id.et_text_change).text.toString())
            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_text_change).windowToken, 0)

        finish()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
