package com.jalretia.drive

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.SharedPreferences
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.core.content.FileProvider
import androidx.startup.AppInitializer

import com.jalretia.drive.Activities.Main.MainActivity
import com.jalretia.drive.Application.DriveApplication
import com.jalretia.drive.Managers.FileManager
import com.jalretia.drive.Managers.Network.NetworkManager
import com.jalretia.drive.Managers.PreferencesManager
import com.jalretia.drive.Managers.RealmManager
import com.jalretia.drive.Managers.WSManager
import com.jalretia.zextrasauth.screens.ZxAuthActivity
import com.liulishuo.okdownload.OkDownload

import java.time.Duration

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock

import stubs.server.DriveServer
import stubs.server.Node
import stubs.server.Store

/**
 * Starts the stand-in server and the app as the system does, and signs in through the auth
 * screens. App singletons outlive a test in Robolectric's sandbox, so each test starts clean.
 */
@RunWith(RobolectricTestRunner::class)
abstract class DriveTest {
    lateinit var server: DriveServer
    val app: DriveApplication get() = RuntimeEnvironment.getApplication() as DriveApplication
    val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun startServerAndProviders() {
        // Robolectric's clock starts each test at 100 ms and moves 15 ms a drawn frame, but OkDownload
        // holds a download's progress until 300 ms of uptime, which a device is always past.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300))
        server = DriveServer().start()
        // androidx.startup keeps what it started once per sandbox: forget it, so this test's app
        // gets the process lifecycle too.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // OkDownload keeps its dispatcher for the sandbox, with the last test's calls that still
        // run: a cancel picks a call by id, and ids start again at 1 in each test.
        OkDownload::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // FileProvider caches each authority's roots, which point into the last test's data folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The system creates every provider of the manifest as the process starts.
        for (provider in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
        }
    }

    @After
    fun stopServer() {
        // Replies still on their way land while their screens are open, as for a user who stays.
        awaitReplies()
        controllers.forEach { runCatching { it.pause() }; runCatching { it.stop() }; runCatching { it.destroy() } }
        // The process lifecycle is one for the whole sandbox: let it reach ON_STOP (the clean-up
        // then drops this test's observers), so the next test's app starts in the foreground afresh.
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        } finally {
            clearAppState()
        }
    }

    private fun clearAppState() {
        val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }
        (observers.get(registry) as Iterable<Map.Entry<LifecycleObserver, *>>).map { it.key }.forEach { registry.removeObserver(it) }
        WSManager.disconnectSocket()
        // The socket's listener is one for the process: its last call (onFailure after the
        // cancel) lands in this test, not in the next one's connection.
        val end = System.currentTimeMillis() + 5000
        while (NetworkManager.client.dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(20)
        WSManager.requestList.clear()
        // A download under way keeps its node listed, and the next test's download of it would not start.
        FileManager.downloadList.clear()
        // PreferencesManager holds the first test's preference files: empty them.
        for (name in listOf("sharedPreferences", "themeSharedPreferences")) {
            val prefs = PreferencesManager::class.java.getDeclaredField(name).apply { isAccessible = true }
            (prefs.get(PreferencesManager) as SharedPreferences).edit().clear().commit()
        }
        RealmManager.dropAll()
        server.shutdown()
    }

    /** Idles the main looper until the condition holds: server replies come on other threads. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /**
     * Waits until no request is on its way and the main looper is idle. A reply's callback is
     * posted just after its request leaves the list: several quiet checks in a row, not one.
     */
    fun awaitReplies() {
        val end = System.currentTimeMillis() + 5000
        var quiet = 0
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
            quiet = if (WSManager.requestList.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle) quiet + 1 else 0
        }
    }

    /** The user leaves the app and comes back: the process goes to the background (the socket closes) and returns. */
    fun leaveAndReturn() {
        val shown = controllers.filter { (it.get() as LifecycleOwner).lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) }
        shown.forEach { it.pause().stop() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        shown.filter { !it.get().isFinishing }.forEach { it.restart().resume() }
    }

    /** A finger on the view at x: down at the first of ys (from its top), moved to each, up at the last, each held a while. */
    fun gesture(v: View, x: Float, ys: List<Float>, holdMs: Long = 20) {
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val down = SystemClock.uptimeMillis()
        for ((i, y) in ys.withIndex()) {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; ys.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            v.rootView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs))
        }
    }

    fun <T : Activity> launch(cls: Class<T>): T =
        Robolectric.buildActivity(cls).also { controllers.add(it) }.setup().get()

    /** Brings up the activity the app started last (from the application or an activity). */
    fun <T : Activity> started(cls: Class<T>, from: Activity? = null): T {
        var intent: android.content.Intent? = null
        waitFor("${cls.simpleName} to start") {
            intent = (if (from != null) shadowOf(from).nextStartedActivity else shadowOf(app).nextStartedActivity)
                ?.takeIf { it.component?.className == cls.name } ?: intent
            intent != null
        }
        return Robolectric.buildActivity(cls, intent).also { controllers.add(it) }.setup().get()
    }

    /** Starts the app from its launcher and signs in as a user does; returns the main screen. */
    fun signIn(email: String = "alice@example.test", password: String = "password"): MainActivity {
        launch(MainActivity::class.java)
        val auth = started(ZxAuthActivity::class.java)
        type(auth, R.id.server_edit_text, server.url)
        click(auth, R.id.continue_button)
        waitFor("email screen") { auth.findViewById<View?>(R.id.email_edit_text) != null }
        type(auth, R.id.email_edit_text, email)
        type(auth, R.id.password_edit_text, password)
        click(auth, R.id.sign_in_button)
        val main = started(MainActivity::class.java)
        waitFor("the drive connected") { WSManager.isConnected() && RealmManager.getRootNodeID(RealmManager.getRealmInstance()) != null }
        return main
    }

    /** Reads or changes the stand-in server's state under its lock. */
    fun <T> store(read: Store.() -> T): T = synchronized(server.store.lock) { server.store.read() }

    fun node(name: String, owner: String = "alice@example.test"): Node? = store { nodeByName(name, owner) }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
