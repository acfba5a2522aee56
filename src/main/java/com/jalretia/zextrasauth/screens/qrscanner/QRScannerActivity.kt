/*
 * Runs a full-screen barcode scanner by handing the layout's DecoratedBarcodeView to a
 * CaptureManager, which then gets each activity lifecycle call (resume, pause, save, destroy)
 * passed on in step. onCreate sets up the window, warns when the view model already holds
 * accounts, pushes the back button below the status bar, and starts a single decode. After a
 * permission request, the screen closes through a dialog if camera access is still denied.
 */
package com.jalretia.zextrasauth.screens.qrscanner

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.jalretia.drive.R
import com.jalretia.zextrasauth.ZxAuthConfig
import dagger.hilt.android.AndroidEntryPoint

/**
 * The QR code scanner: the scanned text goes back to the caller as the activity result.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class QRScannerActivity : Hilt_QRScannerActivity(), DecoratedBarcodeView.TorchListener {
    /**
     * Assigned in onCreate, before any of the lifecycle overrides below that use it.
     */
    lateinit var capture: CaptureManager
    private val viewModel: QRScannerViewModel by viewModels()

    companion object {
        // Exposes the value to Java callers as a plain static field, not through a getter.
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

        // The warning appears only when accounts exist: OK just dismisses it and scanning goes on,
        // while the negative button closes the screen.
        if (viewModel.accounts.isNotEmpty()) {
            val dialog = MaterialDialog(this)
            dialog.title(R.string.remove_all_accounts_title)
            dialog.message(R.string.remove_all_accounts_msg)
            dialog.positiveButton(android.R.string.ok, null) {}
            dialog.negativeButton(null, null) { finish() }
            dialog.show()
        }

        /**
         * ADD MARGINS TO THE BACK TO LOGIN BUTTON SO IT SITS BELOW THE STATUS BAR
         */
        val backToLoginButton = findViewById<LinearLayout>(R.id.back_to_login_button)
        val params = backToLoginButton.layoutParams as ConstraintLayout.LayoutParams
        // Converts 16dp to pixels, with the 0.5 rounding to nearest, so density 2.0 gives 16 * 2 +
        // 0.5 = 32.5, which becomes 32.
        val startMargin = (16 * ZxAuthConfig.application.getResources().getDisplayMetrics().density + 0.5f).toInt()
        // getIdentifier returns 0 when no such dimension exists, and the status bar height then
        // falls back to 0.
        val statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = if (statusBarHeightId > 0) resources.getDimensionPixelSize(statusBarHeightId) else 0
        // The margin stacks the status bar height on top of the same 16dp, so a 48px bar at
        // density 2.0 gives 48 + 32 = 80.
        val topMargin = statusBarHeight + (16 * ZxAuthConfig.application.getResources().getDisplayMetrics().density + 0.5f).toInt()
        params.setMargins(startMargin, topMargin, 0, 0)
        findViewById<LinearLayout>(R.id.back_to_login_button).setLayoutParams(params)

        findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).setTorchListener(this)
        capture = CaptureManager(this, findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner))
        // Reads scan options from the launching intent and restores capture state from the saved
        // bundle when there is one.
        capture.initializeFromIntent(intent, savedInstanceState)

        // Decode a single barcode, forwarding the result to the capture callback
        capture.decode()

        val listener = View.OnClickListener { finish() }
        val button = findViewById<LinearLayout>(R.id.back_to_login_button)
        button.setOnClickListener(listener)
    }

    override fun onDestroy() {
        super.onDestroy()
        capture.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture.onSaveInstanceState(outState)
    }

    override fun onTorchOn() {
    }

    override fun onTorchOff() {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The barcode view gets the key first, and the default handling runs only if that view
        // does not consume it.
        return findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        capture.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Checks the current camera permission rather than grantResults, so this check runs for
        // any request code.
        runOnUiThread(object : Runnable {
            override fun run() {
                if (ContextCompat.checkSelfPermission(this@QRScannerActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    val dialog = MaterialDialog(this@QRScannerActivity)
                    dialog.title(R.string.no_camera_permission_title)
                    dialog.message(R.string.no_camera_permission_msg)
                    // The only button closes the scanner, since it cannot work without the camera.
                    dialog.positiveButton(android.R.string.ok, null) { finish() }
                    dialog.show()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        capture.onResume()
    }

}
