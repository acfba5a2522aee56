package com.jalretia.drive

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions as Permissions
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage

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
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView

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
    private val notifications get() = app.getSystemService(NotificationManager::class.java).activeNotifications.toList()

    @Test
    fun run() {
        val steps = System.getProperty("steps")
        assumeTrue("no -Dsteps", !steps.isNullOrBlank())
        val lines = (File(steps!!).takeIf { it.isFile }?.readLines() ?: steps.split(';'))
            .map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        println("Stand-in server: ${server.url} (\$SERVER in the steps)")
        // What a device has and Robolectric leaves out: drawn frames, the disk's storage, a player for every file,
        // and mounted shared storage that holds the public folders (Download, Pictures).
        val shared = File("target/shared-storage").absoluteFile.apply { deleteRecursively(); mkdirs() }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStorageDirectory(shared.toPath())
        ShadowEnvironment.setExternalStoragePublicDirectory(shared.toPath())
        println("Shared storage: $shared")
        ShadowView.setUseRealDrawTraversals(true)
        val disk = File(".").absoluteFile
        val blocks = { bytes: Long -> (bytes / ShadowStatFs.BLOCK_SIZE).toInt() }
        ShadowStatFs.registerStats("/", blocks(disk.totalSpace), blocks(disk.freeSpace), blocks(disk.usableSpace))
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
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
        stack.reversed().forEach { close(it, reveal = false) }
    }

    private fun perform(step: String) {
        val verb = step.substringBefore(' ')
        val arg = step.substringAfter(' ', "")
        when (verb) {
            "click" -> click(if (" in " in arg) inRow(arg.substringBefore(" in "), arg.substringAfter(" in ")) else target(arg))
            "press" -> target(arg).let { gesture(it, it.width / 2f, listOf(it.height / 2f, it.height / 2f), ViewConfiguration.getLongPressTimeout() + 100L) }
            "type" -> input(arg.substringBefore(' ')).let {
                // A tap focuses the input; Robolectric keeps the activity's focus apart from the window's.
                it.requestFocus()
                if (it.rootView === top.window.decorView) shadowOf(top).setCurrentFocus(it)
                val text = arg.substringAfter(' ', "")
                if (it is AutoCompleteTextView) it.setText(text, false) else it.setText(text)
            }
            "enter" -> input(arg).let { it.onEditorAction(it.imeOptions and EditorInfo.IME_MASK_ACTION) }
            "back" -> for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) roots().last().dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
            "pull" -> roots().flatMap { views(it) }.filterIsInstance<SwipeRefreshLayout>().first { visible(it) }
                .let { gesture(it, it.width / 2f, listOf(10f, 60f, 300f, 700f, 700f)) }
            "menu" -> menu(arg)
            "wait" -> waitFor(arg, 20000) { follow(); arg in texts().map { it.second } }
            "scan" -> answer(Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, arg))
            "pick" -> answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(arg).absoluteFile)))
            "cancel" -> answer(Activity.RESULT_CANCELED, null)
            "allow", "deny" -> permission(verb == "allow")
            "notification" -> notification(arg)
            else -> error("unknown step: $verb")
        }
    }

    /** A tap: on the clickable view, or on a list's row through its list, brought into sight first. */
    private fun click(v: View) {
        val clickable = views(v).firstOrNull { it.isClickable }
        val row = generateSequence(v) { it.parent as? View }.firstOrNull { it.parent is AdapterView<*> }
        if (clickable == null && row != null) {
            val list = row.parent as AdapterView<*>
            val position = list.getPositionForView(row)
            list.performItemClick(row, position, list.getItemIdAtPosition(position))
            return
        }
        val view = clickable ?: generateSequence(v) { it.parent as? View }.first { it.isClickable }
        if (!view.isEnabled) return println("  (${(view as? TextView)?.text ?: name(view)} is disabled: nothing happens)")
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        view.performClick()
    }

    /** The input by id name or text, or the input inside that view. */
    private fun input(name: String): EditText = target(name).let { v -> v as? EditText ?: views(v).filterIsInstance<EditText>().first() }

    /** A view by id name, text or description, in the topmost window first; one in sight before one scrolled away. */
    private fun target(name: String): View {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        return roots().reversed().flatMap { views(it) }
            .filter { (id != 0 && it.id == id) || (it as? TextView)?.text?.toString() == name || it.contentDescription?.toString() == name }
            .sortedBy { !visible(it) }.firstOrNull() ?: error("no view '$name' on the screen")
    }

    /** The view with that id name in the list row that shows the text. */
    private fun inRow(name: String, text: String): View {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        return roots().reversed().flatMap { views(it) }.filter { (it as? TextView)?.text?.toString() == text }.firstNotNullOfOrNull { v ->
            generateSequence(v) { it.parent as? View }.firstOrNull { it.parent is RecyclerView || it.parent is AdapterView<*> }?.findViewById<View?>(id)
        } ?: error("no view '$name' in the row of '$text'")
    }

    private fun menu(name: String) {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        val menus = roots().flatMap { views(it, all = true) }
            .mapNotNull { (it as? NavigationView)?.menu ?: (it as? Toolbar)?.menu ?: (it as? ActionMenuView)?.takeIf { v -> v.isShown }?.menu }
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

    /** A tap on the notification that shows the text, or on its action of that title; one that cancels itself goes. */
    private fun notification(text: String) {
        notifications.firstNotNullOfOrNull { s -> s.notification.actions?.firstOrNull { it.title?.toString() == text } }?.let { return it.actionIntent.send() }
        val shown = notifications.firstOrNull { text in said(it.notification) } ?: error("no notification '$text'")
        shown.notification.contentIntent?.send() ?: println("  (the notification opens nothing)")
        if (shown.notification.flags and Notification.FLAG_AUTO_CANCEL != 0) app.getSystemService(NotificationManager::class.java).cancel(shown.tag, shown.id)
    }

    /** The title and text of a notification. */
    private fun said(n: Notification) = listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).map { n.extras.getCharSequence(it)?.toString() }

    /** Lets the main looper run in step with the clock until the screen and the notifications stay the same for two seconds. */
    private fun settle() {
        var last = ""
        var clock = System.currentTimeMillis()
        var quiet = clock
        val end = quiet + 20000
        while (clock < end && clock - quiet < 2000) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - clock))
            clock = System.currentTimeMillis()
            follow()
            val now = stack.size.toString() + texts() + notifications.map { said(it.notification) }
            if (now != last) quiet = clock.also { last = now }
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
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.reversed().forEach { close(it, reveal = false) }
        // CLEAR_TOP: what is above the last such activity closes, and it too unless SINGLE_TOP hands it the intent.
        stack.lastOrNull { it.intent.component == intent.component && !it.controller.get().isFinishing }
            ?.takeIf { intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 }?.let { same ->
                stack.drop(stack.indexOf(same) + 1).reversed().forEach { close(it, reveal = false) }
                if (intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP == 0) close(same, reveal = false)
                else return run { same.controller.restart().newIntent(intent).resume() }
            }
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val below = stack.lastOrNull()?.takeIf { resumed(it) }
        below?.controller?.pause()
        runCatching { Robolectric.buildActivity(cls, intent).setup() }
            .onSuccess { below?.controller?.stop(); stack.add(Shown(it, intent, caller)) }
            .onFailure { below?.controller?.resume(); println("  ${cls.simpleName} could not start here: $it") }
    }

    /** Ends an activity; the one below comes back on top unless another is on its way. */
    private fun close(shown: Shown, reveal: Boolean = true) {
        val onTop = resumed(shown)
        stack.remove(shown)
        runCatching { if (onTop) shown.controller.pause() }
        if (onTop && reveal) stack.lastOrNull()?.let { runCatching { it.controller.restart().resume() } }
        runCatching { if (onTop) shown.controller.stop(); shown.controller.destroy() }
    }

    private fun resumed(shown: Shown) = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(shown.controller.get()) == Stage.RESUMED

    /** The windows of the top activity, from the bottom up: its own, then its dialogs and popups. */
    private fun roots(): List<View> = live.lastOrNull()?.let { a ->
        WindowManagerGlobal.getInstance().windowViews.filter { w ->
            w.isShown && (w === a.window.decorView || generateSequence(w.context) { (it as? ContextWrapper)?.baseContext }.any { it === a })
        }
    } ?: emptyList()

    /** The views shown (or all of them), the parent before its children. */
    private fun views(view: View, all: Boolean = false): List<View> =
        if (!all && !view.isShown) emptyList()
        else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), all) } } ?: emptyList())

    private fun visible(view: View) = view.getGlobalVisibleRect(Rect())

    private fun name(view: View) = if (view.id > 0 && view.id ushr 24 != 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""

    /** The visible texts on the screen, each with its view's id name when it has one. */
    private fun texts(): List<Pair<String, String>> = roots().flatMap { views(it) }.filterIsInstance<TextView>().filter { visible(it) }.mapNotNull { v ->
        val text = v.text?.toString()?.takeIf { it.isNotBlank() } ?: (v.hint?.let { "[$it]" } ?: return@mapNotNull null)
        name(v) to text
    }

    /** Draws each window where the window manager places it: by its gravity and offsets, at its own size. */
    private fun draw(canvas: Canvas) = roots().forEach { w ->
        val lp = w.layoutParams as WindowManager.LayoutParams
        val at = Rect().also { Gravity.apply(lp.gravity, w.width, w.height, Rect(0, 0, canvas.width, canvas.height), lp.x, lp.y, it) }
        canvas.save()
        canvas.translate(at.left.toFloat(), at.top.toFloat())
        w.draw(canvas)
        canvas.restore()
    }

    private fun report(n: Int, step: String) {
        if (stack.isEmpty()) return println("\n== ${"%02d".format(n)} $step -> no activity left: the app is closed")
        println("\n== ${"%02d".format(n)} $step -> ${top.javaClass.simpleName}${if (roots().size > 1) " + dialog" else ""}")
        texts().forEach { (id, text) -> println("  ${id.padEnd(26)} $text") }
        ShadowToast.getTextOfLatestToast()?.takeIf { it != toast }?.let { toast = it; println("  toast: $it") }
        notifications.forEach { println("  notification: ${said(it.notification).joinToString(" · ")}") }
        runCatching {
            val root = top.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            draw(Canvas(bitmap))
            val file = File("target/screenshots/step-%02d.png".format(n)).absoluteFile
            file.parentFile!!.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  screenshot: $file")
        }
    }
}
