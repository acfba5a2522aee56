/*
 * Helpers for input checks, server-address normalising, keyboard hiding, snackbar events and
 * back-button margins. Each @JvmName function lets Java call the matching String extension.
 */
package com.jalretia.zextrasauth.extensions

import android.app.Activity
import android.content.Context
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.google.android.material.snackbar.Snackbar
import com.jalretia.zextrasauth.common.Event
import com.jalretia.zextrasauth.common.EventObserver
import com.jalretia.zextrasauth.screens.ZxAuthActivity
import com.jalretia.zextrasauth.screens.qrscanner.QRScannerActivity
import com.jalretia.zextrasauth.screens.twofactors.TwoFactorsLoginActivity

fun String.isEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

@JvmName("isEmailOf")
fun isEmail(value: String): Boolean = value.isEmail()

fun String.isValidUrl(): Boolean = Patterns.WEB_URL.matcher(this).matches()

@JvmName("isValidUrlOf")
fun isValidUrl(value: String): Boolean = value.isValidUrl()

/**
 * "Host.example/" and "https://host.example/zx/auth" both give "https://host.example"; a given
 * http:// or https:// scheme is kept.
 */
fun String.sanitizeServerHost(): String {
    // Only one trailing slash is dropped, and only before the /zx/auth check. For example, "
    // Host.example/zx/auth/ " becomes "host.example/zx/auth/", then "host.example/zx/auth", then
    // "host.example".
    val host = trim().lowercase().removeSuffix("/").removeSuffix("/zx/auth")
    return if (host.isEmpty() || host.startsWith("http://") || host.startsWith("https://")) host else "https://$host"
}

@JvmName("sanitizeServerHostOf")
fun sanitizeServerHost(value: String): String = value.sanitizeServerHost()

fun Fragment.hideKeyboard() {
    val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(requireView().windowToken, 0)
}

fun View.setupSnackbar(lifecycleOwner: LifecycleOwner, snackbarEvent: LiveData<Event<Int>>, timeLength: Int) {
    // EventObserver shows each event's string resource only once, so a value that is delivered
    // again on re-observing does not show the snackbar twice.
    snackbarEvent.observe(lifecycleOwner, EventObserver { Snackbar.make(this, context.getString(it), timeLength).show() })
}

fun Activity.isLoginActivity(): Boolean =
    this is ZxAuthActivity || this is QRScannerActivity || this is TwoFactorsLoginActivity

/**
 * Places a back button 16dp from the start and 16dp below the status bar.
 */
fun View.setupBackButtonMargins() {
    // Adding 0.5 before toInt rounds to the nearest pixel. At density 1.33, 21.28 becomes 21; at
    // density 2.3, 36.8 becomes 37.
    val margin = (16 * resources.displayMetrics.density + 0.5f).toInt()
    val statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android")
    val statusBarHeight = if (statusBarHeightId > 0) resources.getDimensionPixelSize(statusBarHeightId) else 0
    // The cast throws unless the parent gives this view MarginLayoutParams. The end and bottom
    // margins are set to 0.
    layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply { setMargins(margin, statusBarHeight + margin, 0, 0) }
}
