/*
 * View binding for the account screen. It looks up the views at construction, and bind wires them
 * once both view models and lifecycleOwner are set. Each of those properties calls bind on every
 * assignment.
 */
package com.jalretia.zextrasauth.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.jalretia.zextrasauth.R
import com.jalretia.zextrasauth.screens.ZxAuthViewModel
import com.jalretia.zextrasauth.screens.account.AccountViewModel

class FragmentAccountBinding private constructor(rootView: View) : AuthBinding(rootView) {
    val appNameText: TextView = rootView.findViewById(R.id.app_name_text)
    val accountEmailText: TextView = rootView.findViewById(R.id.account_email_text)
    val signInButton: Button = rootView.findViewById(R.id.sign_in_button)
    val otherAccountButton: Button = rootView.findViewById(R.id.other_account_button)

    var viewmodel: AccountViewModel? by bound()
    var activityviewmodel: ZxAuthViewModel? by bound()

    override fun bind() {
        // Returns early until viewmodel, activityviewmodel and lifecycleOwner are all non-null,
        // whatever order they were set in.
        val viewModel = viewmodel ?: return
        val activityViewModel = activityviewmodel ?: return
        val owner = lifecycleOwner ?: return
        appNameText.text = viewModel.appName
        // Shows the email of ZxAuthViewModel's account, and clears the text when the account is
        // null.
        activityViewModel.account.observe(owner) { accountEmailText.text = it?.email }
        signInButton.setOnClickListener { viewModel.signIn() }
        otherAccountButton.setOnClickListener { viewModel.manualLogin() }
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentAccountBinding(inflater.inflate(R.layout.fragment_account, parent, attachToParent))
    }
}
