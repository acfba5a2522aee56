/*
 * Drives the sign-in screens through Robolectric against DriveTest's mock server: the server
 * address step, the email and password step and its checks, error dialogs and snackbars,
 * two-factor and QR-code sign-in, the saved-account screen and the screen-lock alert. The helpers
 * match text only in views that are shown, in the activity's window and in the latest dialog while
 * it shows, so hidden views and dismissed dialogs are ignored. Successful paths end in
 * mainConnected, which waits for the drive's socket and a root node in Realm.
 */
package com.jalretia.zextrasauth.screens

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView

import com.google.zxing.client.android.Intents
import com.jalretia.drive.Activities.Main.MainActivity
import com.jalretia.drive.DriveTest
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Managers.WSManager
import com.jalretia.drive.R
import com.jalretia.zextrasauth.screens.qrscanner.QRScannerActivity
import com.jalretia.zextrasauth.screens.twofactors.TwoFactorsLoginActivity

import java.time.Duration

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

class ZxAuthActivityTest : DriveTest() {
    /**
     * The sign-in screen is reached the way the app reaches it, from MainActivity, rather than
     * being started directly.
     */
    private fun start(): ZxAuthActivity {
        launch(MainActivity::class.java)
        return started(ZxAuthActivity::class.java)
    }

    /**
     * Collects the text of every shown TextView under the view, depth first; a hidden group leaves
     * out all of its children.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * Only the most recent dialog counts, and only while it is showing.
     */
    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * Waits until the resource's text appears in the activity's window or in the showing dialog.
     */
    private fun shows(activity: Activity, text: Int) = waitFor(app.getString(text)) {
        app.getString(text) in texts(activity.window.decorView) + (dialog()?.let { texts(it.window!!.decorView) } ?: emptyList())
    }

    /**
     * False both when the view is absent and when it is hidden.
     */
    private fun shown(activity: Activity, id: Int) = activity.findViewById<View?>(id)?.isShown == true

    /** Waits for a snackbar's text, then lets it time out. */
    private fun snackbar(activity: Activity, text: Int) {
        shows(activity, text)
        // Advancing the main looper five seconds removes the snackbar, so a later check for the
        // same text must find a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    }

    private fun closeDialog() {
        dialog()!!.dismiss()
        // Idling runs the work that the dismissal posts before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun toEmail(auth: Activity) {
        type(auth, R.id.server_edit_text, server.url)
        click(auth, R.id.continue_button)
        waitFor("email screen") { shown(auth, R.id.email_edit_text) }
    }

    private fun signInWith(auth: Activity, email: String, password: String) {
        toEmail(auth)
        type(auth, R.id.email_edit_text, email)
        type(auth, R.id.password_edit_text, password)
        click(auth, R.id.sign_in_button)
    }

    private fun mainConnected() {
        started(MainActivity::class.java)
        // Both conditions are needed: a connected socket alone does not yet mean the first root
        // node has arrived.
        waitFor("the drive connected") { WSManager.isConnected() && RealmManager.getRootNodeID(RealmManager.getRealmInstance()) != null }
    }

    @Test
    fun firstStartShowsTheServerScreen() {
        val auth = start()
        waitFor("server screen") { shown(auth, R.id.server_edit_text) && shown(auth, R.id.qr_code_button) }
        assertFalse(shown(auth, R.id.back_button))
    }

    @Test
    fun anInvalidAddressIsRefused() {
        val auth = start()
        type(auth, R.id.server_edit_text, "not a server")
        click(auth, R.id.continue_button)
        snackbar(auth, R.string.invalidServerURLMsg)
        // A well-formed address that nothing answers is refused with the same message as a
        // malformed one.
        type(auth, R.id.server_edit_text, "http://127.0.0.1:1")
        click(auth, R.id.continue_button)
        snackbar(auth, R.string.invalidServerURLMsg)
        assertFalse(shown(auth, R.id.email_edit_text))
    }

    @Test
    fun aValidAddressLeadsToEmailAndPassword() {
        val auth = start()
        // The email step then shows server.url itself, so the upper case and the trailing auth
        // path are dropped.
        type(auth, R.id.server_edit_text, server.url.uppercase() + "/zx/auth/")
        click(auth, R.id.continue_button)
        waitFor("email screen") { shown(auth, R.id.email_edit_text) && shown(auth, R.id.password_edit_text) }
        assertEquals(server.url, auth.findViewById<TextView>(R.id.server_text).text.toString())
    }

    @Test
    fun emptyOrMalformedEmailAndEmptyPasswordAreRefused() {
        val auth = start()
        toEmail(auth)
        // With both fields empty, the email is reported first.
        click(auth, R.id.sign_in_button)
        snackbar(auth, R.string.email_invalid_error)
        type(auth, R.id.email_edit_text, "alice")
        click(auth, R.id.sign_in_button)
        snackbar(auth, R.string.email_invalid_error)
        type(auth, R.id.email_edit_text, "alice@example.test")
        // A password of only spaces counts as empty.
        type(auth, R.id.password_edit_text, "  ")
        click(auth, R.id.sign_in_button)
        snackbar(auth, R.string.password_invalid_error)
    }

    @Test
    fun aWrongPasswordShowsTheCredentialsErrorAndReturns() {
        val auth = start()
        signInWith(auth, "alice@example.test", "wrong")
        shows(auth, R.string.error_invalid_credentials)
        closeDialog()
        waitFor("email screen again") { shown(auth, R.id.email_edit_text) }
        assertEquals("alice@example.test", auth.findViewById<TextView>(R.id.email_edit_text).text.toString())
    }

    @Test
    fun theTwoFactorUserPicksAMethodAndEntersTheCode() {
        val auth = start()
        signInWith(auth, "carol@example.test", "carol-password")
        val otp = started(TwoFactorsLoginActivity::class.java, auth)
        // Passing false turns off filtering, so the method is chosen without opening the dropdown.
        otp.findViewById<AutoCompleteTextView>(R.id.otp_selection_textView).setText("Backup code", false)
        // With the backup-code method, 123456 is wrong and 654321 is right, the reverse of the app
        // method's codes in AuthRepositoryTest.
        type(otp, R.id.otp_code_editText, "123456")
        click(otp, R.id.authenticate_button)
        shows(otp, R.string.otp_wrong_code)
        closeDialog()
        // A wrong code keeps the two-factor screen open for another try.
        assertFalse(otp.isFinishing)
        type(otp, R.id.otp_code_editText, "654321")
        click(otp, R.id.authenticate_button)
        waitFor("the code accepted") { otp.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(otp).resultCode)
        // Robolectric does not deliver activity results by itself, so the OK result is handed to
        // the sign-in activity by hand.
        shadowOf(auth).receiveResult(shadowOf(auth).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, null)
        mainConnected()
    }

    @Test
    fun aScannedQRCodeSignsInAndAnInvalidOneIsRefused() {
        val auth = start()
        // Each scan presses the QR button, checks that QRScannerActivity was started for a result,
        // and answers with the contents as the ZXing scan result.
        fun scan(contents: String) {
            click(auth, R.id.qr_code_button)
            val intent = shadowOf(auth).nextStartedActivityForResult.intent
            assertEquals(QRScannerActivity::class.java.name, intent.component?.className)
            shadowOf(auth).receiveResult(intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, contents))
        }
        // Without auth_method or auth_endpoint, and with a bare user name, the code is refused.
        scan("{\"auth_payload\":{\"user\":\"alice\",\"password\":\"password\"}}")
        snackbar(auth, R.string.invalid_qr_code_message)
        // A complete code: the password method, a full email and the mock server's /zx/auth
        // endpoint.
        scan("{\"auth_method\":\"password\",\"auth_payload\":{\"user\":\"alice@example.test\",\"password\":\"password\"}," +
            "\"auth_endpoint\":[{\"url\":\"${server.url}/zx/auth\"}]}")
        mainConnected()
        assertTrue(app.zxAuth.preferencesDao.loginWithQRCode)
    }

    @Test
    fun aSecondStartWithASavedAccountShowsTheAccountScreenAndContinues() {
        // First start: the drive's socket is refused, which the signing-in screen shows as an error
        val drive = server.mockWebServer.dispatcher
        // Every other path still goes to the saved dispatcher, which is put back before the second
        // start.
        server.mockWebServer.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/zx/ws-drive") MockResponse().setResponseCode(503) else drive.dispatch(request)
        }
        // The controllers are kept so that both activities can be paused, stopped and destroyed
        // when the first start ends.
        val first = ArrayList<ActivityController<*>>()
        first.add(Robolectric.buildActivity(MainActivity::class.java).setup())
        var intent: Intent? = null
        // MainActivity's sign-in intent is polled for, then built into a real activity.
        waitFor("the login") { intent = shadowOf(app).nextStartedActivity; intent != null }
        val auth = Robolectric.buildActivity(ZxAuthActivity::class.java, intent).setup().also { first.add(it) }.get()
        signInWith(auth, "alice@example.test", "password")
        shows(auth, R.string.jalretia_drive_not_available)
        closeDialog()
        first.forEach { it.pause().stop().destroy() }
        // Two seconds of looper time let the work posted during teardown run before the second
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        server.mockWebServer.dispatcher = drive
        val again = start()
        // The second start opens on the saved account instead of the server step.
        waitFor("account screen") { shown(again, R.id.account_email_text) }
        assertEquals("alice@example.test", again.findViewById<TextView>(R.id.account_email_text).text.toString())
        click(again, R.id.sign_in_button)
        mainConnected()
    }

    @Test
    fun screenLockRequiredShowsThePINAlert() {
        val auth = start()
        signInWith(auth, "dave@example.test", "dave-password")
        shows(auth, R.string.screen_lock_required_message)
        assertFalse(app.zxAuth.appIsLoggedIn())
    }
}
