/*
 * Shows and edits the share-link settings of one stored item. It loads the item and its
 * ItemShareLink from Realm using the "nodeId" extra, fills the link views, and lets the user
 * change the access type through ChangeFileLinkTypeActivity, toggle a password, and copy, share or
 * revoke the link. Changes stay on screen until save builds a new ItemShareLink and passes it to
 * WSManager.createItemShareLink. createItemShareLinkResponse then re-reads Realm and redraws
 * through setLinkDetails. Revoking goes through WSManager.removeLink, and
 * deleteItemShareLinkResponse closes the screen.
 */
package com.jalretia.drive.Activities.File

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.jalretia.drive.Activities.Base.DriveBaseActivity
import com.jalretia.drive.Application.DriveApplication
import com.jalretia.drive.Components.BottomSheetListItem
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Managers.WSManager
import com.jalretia.drive.Models.Realm.Item
import com.jalretia.drive.Models.Realm.ItemShareLink
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Const

class FileDetailsLinkActivity : DriveBaseActivity() {

    private val TAG = "FileDetailsLinkActivity"

    /**
     * Access type sent on save: it starts from the stored publicAccess and is replaced by the
     * value returned from ChangeFileLinkTypeActivity.
     */
    private var linkType : Boolean = false
    /**
     * Set once in setupView; both response callbacks compare incoming node ids against it so
     * responses for other items are ignored.
     */
    private var fileId : String = ""
    private var itemDetails : Item = Item()
    private var itemLink : ItemShareLink = ItemShareLink()
    /**
     * Each of these getters calls findViewById on every access, so they only work after
     * setContentView in onCreate has run.
     */
    private val link_set_collaborator_controller get() = findViewById<View>(R.id.link_set_collaborator_controller)
    private val share_link_item get() = findViewById<BottomSheetListItem>(R.id.share_link_item)
    private val switch_password_link get() = findViewById<SwitchCompat>(R.id.switch_password_link)
    private val edt_password_link_container get() = findViewById<View>(R.id.edt_password_link_container)
    private val edt_password_link get() = findViewById<TextView>(R.id.edt_password_link)
    private val link_detail_action get() = findViewById<View>(R.id.link_detail_action)
    private val link_detail_type_imageView get() = findViewById<ImageView>(R.id.link_detail_type_imageView)
    private val details_link_title get() = findViewById<TextView>(R.id.details_link_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_details_link)
        setupView()
    }

    private fun setupView() {
        // Each elvis return stops setup early if the extra, the item or its link is missing,
        // leaving the layout shown with no toolbar, listeners or link details bound.
        fileId = intent.extras?.getString("nodeId") ?: return
        itemDetails = RealmManager.getItem(fileId, realm) ?: return
        itemLink = RealmManager.getItemShareLink(fileId, realm) ?: return
        // publicAccess is nullable, and the not-null assertion throws if the stored link has no
        // value.
        linkType = itemLink.publicAccess!!
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = getString(R.string.link_option_of)

        // Passes the current linkType to the picker; its answer comes back in onActivityResult
        // under the same request code.
        link_set_collaborator_controller.setOnClickListener {
            val intent = Intent(this, ChangeFileLinkTypeActivity::class.java)
            intent.putExtra("link_type", linkType)
            startActivityForResult(intent, Const.DETAIL_FILE_LINK_CHANGE_RESULT_CODE)
            overridePendingTransition(R.anim.enter, R.anim.exit)
        }

        setLinkDetails(itemLink)


        share_link_item?.setOnClickListener {
            // Shares whatever the subtitle shows, which setLinkDetails and onActivityResult set to
            // the link's publicLink.
            val link = share_link_item.getSubtitle()
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, link)
            sendIntent.type = "text/plain"
            startActivity(Intent.createChooser(sendIntent, getString(R.string.Share_to)))
        }

        // The switch only changes visibility; save decides whether to send a password from the
        // container's visibility, not from the switch state. Any toggle also reveals the save and
        // cancel actions.
        switch_password_link?.setOnClickListener {
            if (switch_password_link.isChecked) {
                edt_password_link_container.visibility  = View.VISIBLE
                link_set_collaborator_controller.visibility = View.VISIBLE
            } else {
                edt_password_link_container.visibility  = View.GONE
                link_set_collaborator_controller.visibility = View.VISIBLE
            }
            link_detail_action.visibility = View.VISIBLE
        }

        findViewById<View>(R.id.link_detail_cancel).setOnClickListener {
            onBackPressed()
        }

        findViewById<View>(R.id.link_detail_save).setOnClickListener {
            // A fresh ItemShareLink is built from fileId, linkType and the password field instead
            // of editing itemLink.
            val indLink = ItemShareLink()
            indLink.nodeID = fileId
            indLink.publicAccess = linkType
            // A password is sent only when the field is visible and non-empty. For example, switch
            // on with an empty field sends null, the same as switch off.
            if (edt_password_link_container.visibility == View.VISIBLE){
                if (edt_password_link.text.isNullOrEmpty()) {
                    indLink.password = null
                } else {
                    indLink.password = edt_password_link.text.toString()
                }
            } else {
                indLink.password = null
            }
            WSManager.createItemShareLink(indLink)
            // The screen closes right after the request is handed off, without waiting for
            // createItemShareLinkResponse.
            onBackPressed()
        }

    }

    override fun  onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_link_details, menu)
        return true
    }

    /**
     * Returns true for the copy and revoke items and defers every other id to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var mReturn: Boolean
        when(item.itemId){
            R.id.action_copy_link -> {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the displayed subtitle, so it matches what the share button would send.
                val clip = ClipData.newPlainText("text", share_link_item.getSubtitle())
                clipboard.setPrimaryClip(clip)
                Snackbar.make(findViewById(R.id.activity_change_link_content), getString(R.string.copied_to_clipboard), Snackbar.LENGTH_LONG).show()
                mReturn = true
            }
            R.id.action_revoke_link -> {
                // Nothing is removed until the user confirms. OK calls WSManager.removeLink, and
                // success arrives in deleteItemShareLinkResponse.
                runOnUiThread {
                    AlertDialog.Builder(this)
                        .setTitle(getString(R.string.alert_delete_link_title))
                        .setMessage(getString(R.string.alert_delete_likn_message))
                        .setPositiveButton(android.R.string.ok) { _, _ -> WSManager.removeLink(fileId) }
                        .setNegativeButton(android.R.string.cancel) { _, _ ->  }
                        .setCancelable(true)
                        .show()
                }
                mReturn = true
            }
            else -> {
                mReturn = super.onOptionsItemSelected(item)
            }
        }
        return mReturn
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only reacts when the picker reports CHANGED_SOMETHING. The not-null assertion on data
        // requires the picker to return an intent in that case.
        if (requestCode == Const.DETAIL_FILE_LINK_CHANGE_RESULT_CODE && resultCode == Const.CHANGED_SOMETHING) {

            linkType = data!!.getBooleanExtra("link_type", false)
            // Mirrors setLinkDetails but branches on the newly chosen linkType instead of the
            // stored publicAccess. itemLink itself is not changed, so the password still comes
            // from the stored link.
            if (linkType) {
                share_link_item.setSubtitle(itemLink.publicLink)
                link_detail_type_imageView.setColorFilter(ContextCompat.getColor(DriveApplication.context, R.color.public_link_color))
                details_link_title.text = getString(R.string.public_link)
                switch_password_link.isEnabled = true
                switch_password_link.isEnabled = true
                if (itemLink.password != null){
                    switch_password_link.isChecked = true
                    edt_password_link_container.visibility  = View.VISIBLE
                    edt_password_link.setText(itemLink.password)
                } else {
                    switch_password_link.isChecked = false
                    edt_password_link_container.visibility  = View.GONE
                }
            } else {
                share_link_item.setSubtitle(itemLink.publicLink)
                link_detail_type_imageView.setColorFilter(ContextCompat.getColor(DriveApplication.context, R.color.icon_list_color))
                details_link_title.text = getString(R.string.type_collaborators)
                switch_password_link.isEnabled = false
                switch_password_link.isChecked = false
                edt_password_link_container.visibility  = View.GONE
            }
            // Shows save and cancel, because the chosen type may now differ from what is stored.
            link_detail_action.visibility = View.VISIBLE
        }
    }

    /**
     * The view work is posted to the UI thread. The link is re-read from Realm, and the assertion
     * throws if it is gone. The actions are hidden again because the screen now matches the saved
     * state.
     */
    override fun createItemShareLinkResponse(nodeId : String) {
        if (fileId == nodeId) {
            runOnUiThread{
                itemLink = RealmManager.getItemShareLink(fileId, realm)!!
                setLinkDetails(itemLink)
                link_detail_action.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * On a successful revoke for this item, the screen closes.
     */
    override fun deleteItemShareLinkResponse(nodeId: String) {
        if (fileId == nodeId) {
            runOnUiThread{
                Log.e(TAG, "Revoke link succces")
                onBackPressed()
            }
        }
    }

    /**
     * Null input leaves the views untouched. For a public link, the password switch is enabled and
     * checked only when a password is stored. For a collaborator link, the switch is disabled and
     * unchecked and the password field is hidden, while the subtitle still shows publicLink.
     */
    fun setLinkDetails(itemShareLink : ItemShareLink?) {
        if (itemShareLink != null) {
            if(itemShareLink.publicAccess!!){
                share_link_item.setSubtitle(itemShareLink.publicLink)
                link_detail_type_imageView.setColorFilter(ContextCompat.getColor(DriveApplication.context, R.color.public_link_color))
                details_link_title.text = getString(R.string.public_link)
                switch_password_link.isEnabled = true
                if (itemShareLink.password != null){
                    switch_password_link.isChecked = true
                    edt_password_link_container.visibility  = View.VISIBLE
                    edt_password_link.setText(itemShareLink.password)
                } else {
                    switch_password_link.isChecked = false
                    edt_password_link_container.visibility  = View.GONE

                }
            } else {
                share_link_item.setSubtitle(itemShareLink.publicLink)
                link_detail_type_imageView.setColorFilter(ContextCompat.getColor(DriveApplication.context, R.color.icon_list_color))
                details_link_title.text = getString(R.string.type_collaborators)
                switch_password_link.isEnabled = false
                switch_password_link.isChecked = false
                edt_password_link_container.visibility  = View.GONE

            }
        }
    }

    override fun onBackPressed() {
        // finish is called after the base handling, so the activity closes even if the base back
        // handling does not close it.
        super.onBackPressed()
        finish()
    }

}
