/*
 * Lets the user pick contacts and grant them a chosen access level on the nodes whose ids arrive
 * in the "nodeIds" extra. Typed text goes through a 300 ms debounce to a contact search, and the
 * parsed results fill the users list that UsersSearchAdapter reads. The adapter's callback adds a
 * chip through manageChipInsertion. Chip changes resync the adapter's selected emails and toggle
 * the add button. The button sends one WSManager.addShareToNode call per selected email and node,
 * using shareType, which only setSelectedShareType changes. upsertShareRequestResponse closes the
 * screen.
 */
package com.jalretia.drive.Activities.Share

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.jalretia.drive.Activities.Base.DriveBaseActivity
import com.jalretia.drive.BottomSheets.EditUserShareBottomSheetFragment
import com.jalretia.drive.Managers.Network.NetworkManager
import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Managers.WSManager
import com.jalretia.drive.Models.Objects.SearchUser
import com.jalretia.drive.R
import com.jalretia.drive.Utils.Enums.ACLType
import com.jalretia.zextrasavatar.JalretiaEditTextChipGroup

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class AddCollaboratorsActivity : DriveBaseActivity(){
    /**
     * Short enough for the 23-character limit older Android versions put on log tags.
     */
    private val TAG = "AddCollaboratorsActiv"

    private var mAdapterUsers: UsersSearchAdapter? = null
    /**
     * This instance is handed to the adapter when it is built and afterwards only cleared and
     * refilled, never reassigned.
     */
    var users = arrayListOf<SearchUser>()
    /**
     * The access level sent with every share request; it stays VIEW until setSelectedShareType
     * receives another value.
     */
    var shareType = ACLType.VIEW

    /**
     * Created while the activity is constructed on the main thread, so the debounced searches it
     * posts run there. It holds at most the one pending search.
     */
    private val handler = Handler()
    /**
     * These getters call findViewById on every access and are usable only after setContentView in
     * onCreate.
     */
    private val collaborators_editTextChipGroup get() = findViewById<JalretiaEditTextChipGroup>(R.id.collaborators_editTextChipGroup)
    private val add_collab_users_recycler get() = findViewById<RecyclerView>(R.id.add_collab_users_recycler)
    private val fab_add_collab get() = findViewById<FloatingActionButton>(R.id.fab_add_collab)
    private val permission_icon get() = findViewById<ImageView>(R.id.permission_icon)
    private val permission_text get() = findViewById<TextView>(R.id.permission_text)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_collaborators)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setupView()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    private fun setupView(){
        title = getString(R.string.add_collab)

        // With no extra the array is empty, so no subtitle is set and the add button never gets a
        // click listener.
        val nodesIds: Array<String> = intent?.extras?.getStringArray("nodeIds") ?: arrayOf()

        val items = RealmManager.getItems(nodesIds, realm)
        var selectedNodesNames = ""
        items.forEach {
            // Joins the names with ", ", for example nodes named "A", "B" and "C" give "A, B, C".
            selectedNodesNames += if (it == items.last()) {
                it.name
            } else
                "${it.name}, "
        }
        if(selectedNodesNames.isNotEmpty())
            supportActionBar?.subtitle = selectedNodesNames

        // The adapter starts with the chip group's selected ids at this moment; the chip listener
        // below replaces them on each change.
        mAdapterUsers = UsersSearchAdapter(
            this,
            users,
            collaborators_editTextChipGroup.selectedItemsIDs
        ){
            manageChipInsertion(it)
        }
        add_collab_users_recycler.layoutManager = LinearLayoutManager(this)
        add_collab_users_recycler.adapter = mAdapterUsers
        // Debounce the contact search while the user is typing
        collaborators_editTextChipGroup.setOnTextChangedListener {
            // Dropping the pending search restarts the 300 ms wait on each keystroke. Typing "a"
            // then "ab" within that time sends a single search for "ab".
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                performBuddySearch(it)
            }, 300)

        }
        collaborators_editTextChipGroup.setOnChipsChangedListener {
            mAdapterUsers?.selectedUsersEmails = collaborators_editTextChipGroup.selectedItemsIDs
            mAdapterUsers?.notifyDataSetChanged()
            // The keys are the chip ids, so the button shows only while at least one chip is
            // selected.
            val ids = it.keys
            if (ids.isNotEmpty())
                fab_add_collab.show()
            else
                fab_add_collab.hide()
        }
        findViewById<View>(R.id.permission_selection).setOnClickListener { showEditShareBottomSheetDialogFragment() }
        // Without braces, this condition covers only the listener assignment below.
        if (nodesIds.isNotEmpty())
        fab_add_collab.setOnClickListener {
            // Requests go out per email and node pair, so 2 selected users and 3 nodes make 6
            // calls, all with the current shareType.
            for (id in collaborators_editTextChipGroup.selectedItemsIDs) {
                for (node in nodesIds) {
                    WSManager.addShareToNode(
                        node,
                        id,
                        shareType.code
                    )
                }
            }
        }
    }

    private fun showEditShareBottomSheetDialogFragment(){
        // The sheet is given null as its constructor argument.
        val editShareBottomSheetDialogFragment = EditUserShareBottomSheetFragment(null)
        editShareBottomSheetDialogFragment.show(supportFragmentManager, editShareBottomSheetDialogFragment.tag)
    }

    fun setSelectedShareType(shareType: ACLType){
        // NONE is ignored, keeping the previous level and its icon and text.
        if(shareType == ACLType.NONE)
            return

        this.shareType = shareType
        // Values other than VIEW, EDIT and SHARE still update shareType above but leave the icon
        // and text as they were.
        when(shareType){
            ACLType.VIEW -> {
                permission_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_eva_eye_outline))
                permission_text.text = getText(R.string.view)
            }
            ACLType.EDIT -> {
                permission_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_eva_edit_2_outline))
                permission_text.text = getText(R.string.edit)
            }
            ACLType.SHARE -> {
                permission_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_eva_share_outline))
                permission_text.text = getText(R.string.manage)
            }
            else -> {}
        }
    }

    fun manageChipInsertion(user: SearchUser) {
        // Chips are keyed by email, so picking the same contact twice shows a snackbar instead of
        // a second chip.
        if (!collaborators_editTextChipGroup.selectedItemsIDs.contains(user.email))
            collaborators_editTextChipGroup.insertChip(user.fullName, user.email, false, null)
        else
            Snackbar.make(findViewById(R.id.add_collaborators_layout), R.string.already_selected, Snackbar.LENGTH_LONG)
                .show()
    }

    private fun performBuddySearch(query: String) {
        NetworkManager.searchContacts(query, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, e.message ?: "")
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // This callback runs off the main thread; the results are gathered here, and the
                // list the adapter reads is changed and notified on the UI thread.
                val json = response.body?.string() ?: ""
                val matches = try {
                    JSONObject(json).getJSONObject("Body")
                        .getJSONObject("AutoCompleteResponse")
                } catch (e: JSONException) {
                    // An error reply holds no results; the list stays as it was.
                    Log.e(TAG, json)
                    return
                }
                val found = arrayListOf<SearchUser>()
                // A reply without "match" leaves found empty, which clears the shown list below.
                if (matches.has("match")) {
                    matches.getJSONArray("match").let { jArray ->
                        for (i in 0 until jArray.length()) {
                            (jArray[i] as JSONObject).let {
                                // The address is enclosed in angle brackets after the display name
                                val email = it.getString("email").let { m ->
                                    m.substring(
                                        m.lastIndexOf("<") + 1,
                                        m.lastIndexOf(">")
                                    )
                                }
                                // optString gives an empty string when "full" is absent.
                                val full = it.optString("full")
                                // Drops the address PreferencesManager.getEmail() returns, so that
                                // account never appears among the results.
                                if(email != PreferencesManager.getEmail())
                                    found.add(SearchUser(email, full))
                            }
                        }
                    }
                }
                runOnUiThread {
                    users.clear()
                    users.addAll(found)
                    mAdapterUsers?.notifyDataSetChanged()
                }
                Log.e(TAG, json)
            }
        })
    }

    /**
     * Any call closes the screen, whichever nodeId it carries.
     */
    override fun upsertShareRequestResponse(nodeId: String) {
        finish()
    }
}
