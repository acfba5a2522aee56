package com.jalretia.drive

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions as Permissions
import androidx.appcompat.widget.Toolbar

import com.google.android.material.navigation.NavigationView
import com.google.zxing.client.android.Intents

import java.io.File
import java.time.Duration

import org.junit.Assume.assumeTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Runs the app for a person, not a test (README, "Start the app"): the stand-in server, the
 * Application from the manifest, the launcher activity, then the user's steps from -Dsteps (a
 * file, or steps separated by ';'), printing what the screen shows after each one.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start : DriveTest() {
    private class Shown(val controller: ActivityController<Activity>, val intent: Intent, val caller: Activity?)
    private class Request(val intent: Intent, val caller: Activity) {
        val asksPermission get() = intent.action?.endsWith("action.REQUEST_PERMISSIONS") == true
    }

    private val stack = ArrayList<Shown>()
    private val requests = ArrayList<Request>()
    private val top: Activity get() = stack.last().controller.get()
    private val live: List<Activity> get() = stack.map { it.controller.get() }
    private var toast: CharSequence? = null

    @Test
    fun run() {
        val steps = System.getProperty("steps")
        assumeTrue("no -Dsteps", !steps.isNullOrBlank())
        val lines = (File(steps!!).takeIf { it.isFile }?.readLines() ?: steps.split(';'))
            .map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        println("Stand-in server: ${server.url} (\$SERVER in the steps)")
        bringUp(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, null)
        settle()
        report(0, "start")
        for ((i, line) in lines.withIndex()) {
            if (stack.isEmpty()) break
            val step = line.replace("\$SERVER", server.url)
            runCatching { perform(step) }.onFailure { println("  step failed: $it") }
            settle()
            report(i + 1, step)
        }
        stack.reversed().forEach { close(it) }
    }

    private fun perform(step: String) {
        val verb = step.substringBefore(' ')
        val arg = step.substringAfter(' ', "")
        when (verb) {
            "click" -> target(arg).let { v ->
                (views(v).firstOrNull { it.isClickable } ?: generateSequence(v) { it.parent as? View }.first { it.isClickable }).performClick()
            }
            "type" -> (target(arg.substringBefore(' ')) as EditText).let {
                val text = arg.substringAfter(' ', "")
                if (it is AutoCompleteTextView) it.setText(text, false) else it.setText(text)
            }
            "back" -> dialog()?.cancel() ?: top.onBackPressed()
            "menu" -> menu(arg)
            "wait" -> waitFor(arg, 20000) { follow(); arg in texts().map { it.second } }
            "scan" -> answer(Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, arg))
            "pick" -> answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(arg).absoluteFile)))
            "cancel" -> answer(Activity.RESULT_CANCELED, null)
            "allow", "deny" -> permission(verb == "allow")
            else -> error("unknown step: $verb")
        }
    }

    /** A view by id name or by visible text, in the dialog first. */
    private fun target(name: String): View {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        return roots().firstNotNullOfOrNull { root -> if (id != 0) root.findViewById<View?>(id) else null }
            ?: roots().flatMap { views(it) }.firstOrNull { (it as? TextView)?.text?.toString() == name }
            ?: error("no view '$name' on the screen")
    }

    private fun menu(name: String) {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        val menus = views(top.window.decorView, all = true).mapNotNull { (it as? NavigationView)?.menu ?: (it as? Toolbar)?.menu }
        val found = menus.firstNotNullOfOrNull { m -> items(m).firstOrNull { it.itemId == id || it.title?.toString() == name }?.let { m to it } }
            ?: error("no menu item '$name'")
        found.first.performIdentifierAction(found.second.itemId, 0)
    }

    private fun items(menu: Menu): List<android.view.MenuItem> =
        (0 until menu.size()).map { menu.getItem(it) }.flatMap { listOf(it) + (it.subMenu?.let(::items) ?: emptyList()) }

    /** Hands the latest request for a result the answer the system (picker, scanner) would give. */
    private fun answer(code: Int, data: Intent?) {
        val request = requests.lastOrNull { !it.asksPermission } ?: error("nothing asked for a result")
        requests.remove(request)
        stack.filter { it.intent === request.intent }.forEach { close(it) }
        shadowOf(request.caller).receiveResult(request.intent, code, data)
    }

    /** A permission answer, to Activity.requestPermissions or to the activity result API's request. */
    private fun permission(granted: Boolean) {
        val code = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val request = requests.lastOrNull { it.asksPermission } ?: error("no permission asked")
        val asked = request.intent.getStringArrayExtra(Permissions.EXTRA_PERMISSIONS) ?: shadowOf(request.caller).lastRequestedPermission.requestedPermissions
        if (granted) shadowOf(app).grantPermissions(*asked) else shadowOf(app).denyPermissions(*asked)
        val results = IntArray(asked.size) { code }
        requests.remove(request)
        if (request.intent.action != Permissions.ACTION_REQUEST_PERMISSIONS) {
            request.caller.onRequestPermissionsResult(shadowOf(request.caller).lastRequestedPermission.requestCode, asked, results)
        } else {
            shadowOf(request.caller).receiveResult(request.intent, Activity.RESULT_OK,
                Intent().putExtra(Permissions.EXTRA_PERMISSIONS, asked).putExtra(Permissions.EXTRA_PERMISSION_GRANT_RESULTS, results))
        }
    }

    /** Lets the main looper run in step with the clock until the screen stays the same for a second. */
    private fun settle() {
        var last = ""
        var quiet = System.currentTimeMillis()
        val end = quiet + 20000
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
            follow()
            val now = stack.size.toString() + texts()
            if (now != last) quiet = System.currentTimeMillis().also { last = now }
        }
    }

    /** Does the system's part: brings up the activities the app starts and closes finished ones, handing on results. */
    private fun follow() {
        shadowOf(Looper.getMainLooper()).idle()
        val caller = live.lastOrNull()
        val forResult = generateSequence { caller?.let { shadowOf(it).nextStartedActivityForResult?.intent } }.toList()
        generateSequence { shadowOf(app).nextStartedActivity }.toList().forEach { intent ->
            val asker = caller.takeIf { forResult.any { it.filterEquals(intent) } }
            asker?.let { requests.add(Request(intent, it)) }
            val declared = intent.component?.let { runCatching { app.packageManager.getActivityInfo(it, 0) }.isSuccess } == true
            if (declared) bringUp(intent, asker) else println("  (the system is asked: ${intent.action ?: intent})")
        }
        stack.filter { it.controller.get().isFinishing }.forEach { shown ->
            close(shown)
            requests.removeAll { it.intent === shown.intent }
            val finished = shadowOf(shown.controller.get())
            shown.caller?.takeIf { it in live }?.let { shadowOf(it).receiveResult(shown.intent, finished.resultCode, finished.resultIntent) }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun bringUp(intent: Intent, caller: Activity?) {
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.toList().forEach { close(it) }
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        runCatching { Robolectric.buildActivity(cls, intent).setup() }
            .onSuccess { stack.add(Shown(it, intent, caller)) }
            .onFailure { println("  ${cls.simpleName} could not start here: $it") }
    }

    private fun close(shown: Shown) {
        stack.remove(shown)
        runCatching { shown.controller.pause().stop().destroy() }
    }

    /** The dialog the top activity shows, if any. */
    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { d ->
        d.isShowing && generateSequence(d.context) { (it as? ContextWrapper)?.baseContext }.firstOrNull { it is Activity } === live.lastOrNull()
    }

    private fun roots(): List<View> = listOfNotNull(dialog()?.window?.decorView, live.lastOrNull()?.window?.decorView)

    /** The views on screen (or all of them), the parent before its children. */
    private fun views(view: View, all: Boolean = false): List<View> =
        if (!all && (!view.isShown || !view.getGlobalVisibleRect(Rect()))) emptyList()
        else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), all) } } ?: emptyList())

    /** The visible texts on the screen, each with its view's id name when it has one. */
    private fun texts(): List<Pair<String, String>> = roots().flatMap { views(it) }.filterIsInstance<TextView>().mapNotNull { v ->
        val text = v.text?.toString()?.takeIf { it.isNotBlank() } ?: (v.hint?.let { "[$it]" } ?: return@mapNotNull null)
        (if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("") else "") to text
    }

    private fun report(n: Int, step: String) {
        if (stack.isEmpty()) return println("\n== ${"%02d".format(n)} $step -> no activity left: the app is closed")
        println("\n== ${"%02d".format(n)} $step -> ${top.javaClass.simpleName}${if (dialog() != null) " + dialog" else ""}")
        texts().forEach { (id, text) -> println("  ${id.padEnd(26)} $text") }
        ShadowToast.getTextOfLatestToast()?.takeIf { it != toast }?.let { toast = it; println("  toast: $it") }
        runCatching {
            val root = top.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            root.draw(canvas)
            dialog()?.window?.decorView?.let { canvas.translate((root.width - it.width) / 2f, (root.height - it.height) / 2f); it.draw(canvas) }
            val file = File("target/screenshots/step-%02d.png".format(n)).absoluteFile
            file.parentFile!!.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  screenshot: $file")
        }
    }
}
