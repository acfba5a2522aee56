/*
 * View binding for the email and password screen. Once viewmodel and lifecycleOwner are both set,
 * bind ties the two inputs to the view model's LiveData in both directions.
 */
package com.jalretia.zextrasauth.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.jalretia.zextrasauth.R
import com.jalretia.zextrasauth.screens.email.EmailViewModel

class FragmentEmailBinding private constructor(rootView: View) : AuthBinding(rootView) {
    val backButton: View = rootView.findViewById(R.id.back_button)
    val serverText: TextView = rootView.findViewById(R.id.server_text)
    val emailEditText: EditText = rootView.findViewById(R.id.email_edit_text)
    val passwordEditText: EditText = rootView.findViewById(R.id.password_edit_text)
    val signInButton: Button = rootView.findViewById(R.id.sign_in_button)

    var viewmodel: EmailViewModel? by bound()

    override fun bind() {
        val viewModel = viewmodel ?: return
        val owner = lifecycleOwner ?: return
        // Set once each time bind runs, rather than observed.
        serverText.text = viewModel.server
        // Uses bindText: typing writes to the LiveData. A LiveData change is pushed into the field
        // only when it differs from the text already shown, so the field's own edits do not loop
        // back through setText and move the cursor.
        emailEditText.bindText(owner, viewModel.email)
        passwordEditText.bindText(owner, viewModel.password)
        backButton.setOnClickListener { viewModel.goBack() }
        signInButton.setOnClickListener { viewModel.signIn() }
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentEmailBinding(inflater.inflate(R.layout.fragment_email, parent, attachToParent))
    }
}
