package com.jalretia.zextrasauth.Activities

import a0.b.c.j
import a0.i.c.a
import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.auth.core.ZxAuth
import app.auth.core.accounts.AccountProvider
import app.auth.core.listeners.BackToLoginClickListener
import app.auth.core.listeners.DialogButtons
import app.auth.core.listeners.DismissAccountsListener
import app.auth.core.listeners.NoCameraPermissionListener
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.jalretia.drive.R
import d.a.a.e
import d.n.a.k

class QRLoginActivity : j(), DecoratedBarcodeView.a {
    lateinit var capture: k

    companion object {
        @JvmField
        val initialRequestCode = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_q_r_login)

        /**
         * LET THE LAYOUT EXTEND UNDER THE STATUS BAR
         */
        val flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        getWindow().setFlags(flags, flags)

        // The dialog is shown only when at least one account is stored.
        if (AccountProvider.getAccounts().isNotEmpty()) {
            val dialog = e(this)
            dialog.e(R.string.remove_all_accounts_title)
            dialog.a(R.string.remove_all_accounts_msg)
            dialog.c(android.R.string.ok, null, DialogButtons.INSTANCE)
            dialog.b(null, null, DismissAccountsListener(this))
            dialog.show()
        }

        /**
         * ADD MARGINS TO THE BACK TO LOGIN BUTTON SO IT SITS BELOW THE STATUS BAR
         */
        val backToLoginButton = findViewById<LinearLayout>(R.id.back_to_login_button)
        val params = backToLoginButton.layoutParams as ConstraintLayout.LayoutParams
        // This converts 16dp to pixels, rounding to nearest. At density 2.75 that is 16 * 2.75 +
        // 0.5 = 44.5, which becomes 44px.
        val startMargin = (16 * ZxAuth.context.getResources().getDisplayMetrics().density + 0.5f).toInt()
        val statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the dimen is not found, so the status bar height then
        // counts as 0.
        val statusBarHeight = if (statusBarHeightId > 0) resources.getDimensionPixelSize(statusBarHeightId) else 0
        // The layout extends under the status bar, so the top margin adds its height to the 16dp
        // gap. For example, with a 63px status bar and a 44px gap the margin is 107px.
        val topMargin = statusBarHeight + (16 * ZxAuth.context.getResources().getDisplayMetrics().density + 0.5f).toInt()
        params.setMargins(startMargin, topMargin, 0, 0)
        // The params are set again so the changed margins trigger a new layout.
        findViewById<LinearLayout>(R.id.back_to_login_button).setLayoutParams(params)

        findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).setTorchListener(this)
        capture = k(this, findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner))
        capture.c(intent, savedInstanceState)

        // Decode a single barcode, forwarding the result to the capture callback
        val barcodeScanner = capture.b
        val callback = capture.l
        val barcodeView = barcodeScanner.barcodeView
        val wrappedCallback = barcodeScanner.b(callback)
        barcodeView.E = BarcodeView.b.SINGLE
        barcodeView.F = wrappedCallback
        barcodeView.j()

        val listener = BackToLoginClickListener(this)
        val button = findViewById<LinearLayout>(R.id.back_to_login_button)
        button.setOnClickListener(listener)
    }

    override fun onDestroy() {
        super.onDestroy()
        capture.g = true
        capture.h.a()
        capture.j.removeCallbacksAndMessages(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("SAVED_ORIENTATION_LOCK", capture.c)
    }

    override fun h() {
    }

    override fun o() {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The scanner view gets key events first, and the default handling runs only if it does
        // not consume them.
        return findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        capture.d()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        runOnUiThread(object : Runnable {
            override fun run() {
                // This checks the current camera permission, not grantResults, and ignores
                // requestCode, so the dialog appears after any permission request while the camera
                // is still denied.
                if (a.a(this@QRLoginActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    val dialog = e(this@QRLoginActivity)
                    dialog.e(R.string.no_camera_permission_title)
                    dialog.a(R.string.no_camera_permission_msg)
                    dialog.c(android.R.string.ok, null, NoCameraPermissionListener(this@QRLoginActivity))
                    dialog.show()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        capture.e()
    }

}
