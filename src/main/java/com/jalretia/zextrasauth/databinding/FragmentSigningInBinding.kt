/*
 * View binding for the signing-in screen; it shows the view model's email once both viewmodel and
 * lifecycleOwner are set.
 */
package com.jalretia.zextrasauth.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalretia.zextrasauth.R
import com.jalretia.zextrasauth.screens.signingin.SigningInViewModel

internal class FragmentSigningInBinding private constructor(rootView: View) : AuthBinding(rootView) {
    /**
     * findViewById's result is checked as non-null, so construction throws if the layout lacks
     * signing_in_email_text.
     */
    val emailText: TextView = rootView.findViewById(R.id.signing_in_email_text)

    var viewmodel: SigningInViewModel? by bound()

    override fun bind() {
        val viewModel = viewmodel ?: return
        // lifecycleOwner is not used here, yet bind still waits for it, as the other screens'
        // bindings do.
        if (lifecycleOwner == null) return
        emailText.text = viewModel.email
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentSigningInBinding(inflater.inflate(R.layout.fragment_signing_in, parent, attachToParent))
    }
}
