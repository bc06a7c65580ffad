package com.galdalio.clash.start

import android.app.Activity
import android.app.Dialog
import android.app.Service
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.content.pm.PackageInfo
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowSigningInfo
import org.robolectric.shadow.api.Shadow
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.time.Instant

/**
 * The host's part that Robolectric leaves to its caller: it starts the activities and services the
 * app asks for (honouring a new, cleared task), hands activity results back, signs the app's
 * package, gives the device external storage, runs the main looper on the wall clock, and shows a
 * person what the screen holds (texts, popups, dialogs, a picture), clicks and types.
 */
class Host {
    private class Screen(val controller: ActivityController<out Activity>, val requestCode: Int)

    private val app = RuntimeEnvironment.getApplication()
    private val screens = ArrayList<Screen>()
    private val services = HashMap<String, ServiceController<out Service>>()
    private var shots = 0
    private var lastToast: android.widget.Toast? = null

    val activity: Activity? get() = screens.lastOrNull()?.controller?.get()

    // The main looper's clock follows the wall clock (java.time is outside Robolectric's clock);
    // frames wait for the clock instead of moving it.
    private val wallStart = Instant.now().toEpochMilli()
    private val clockStart = SystemClock.uptimeMillis()

    init {
        ShadowChoreographer.setPaused(true)
        ShadowEnvironment.addExternalDir("emulated/0")
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    /** A signed package, as a phone's installer leaves it. */
    fun signPackage() {
        @Suppress("DEPRECATION")
        val info: PackageInfo = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES)
        val signature = Signature(app.packageName.toByteArray())
        @Suppress("DEPRECATION")
        info.signatures = arrayOf(signature)
        info.signingInfo = SigningInfo().also { Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(signature)) }
        shadowOf(app.packageManager).installPackage(info)
    }

    /** Starts the launcher activity that the manifest names. */
    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).setPackage(app.packageName).addCategory(Intent.CATEGORY_LAUNCHER)
        return start(intent, -1)
    }

    /** Starts an activity that the manifest declares, by its simple or full class name. */
    fun open(name: String): Activity? {
        @Suppress("DEPRECATION")
        val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities
        val info = declared?.firstOrNull { it.name == name || it.name.endsWith(".$name") } ?: return null
        return start(Intent().setClassName(app, info.name))
    }

    fun start(intent: Intent, requestCode: Int = -1): Activity {
        val newTask = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        if (intent.flags and newTask == newTask) screens.forEach { it.controller.get().finish() }
        screens.lastOrNull()?.controller?.pause()?.stop()
        destroyFinished()
        val c = Robolectric.buildActivity(activityClass(intent), intent).setup()
        screens.add(Screen(c, requestCode))
        frame()
        return c.get()
    }

    /** Closes the app as the system does: every screen and service destroyed (their work ends). */
    fun close() {
        screens.lastOrNull()?.controller?.pause()?.stop()
        screens.asReversed().forEach { it.controller.destroy() }
        screens.clear()
        services.values.forEach { it.destroy() }
        services.clear()
    }

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(intent: Intent): Class<out Activity> {
        val name = intent.component?.className
            ?: app.packageManager.resolveActivity(intent, PackageManager.MATCH_ALL)?.activityInfo?.name
            ?: error("no activity for $intent")
        return Class.forName(name) as Class<out Activity>
    }

    /** Runs the main looper for [millis] of wall-clock time, doing the host's duties meanwhile. */
    fun run(millis: Long = 300) {
        val end = Instant.now().toEpochMilli() + millis
        do {
            followWallClock()
            duties()
            Thread.sleep(20)
        } while (Instant.now().toEpochMilli() < end)
        followWallClock()
        duties()
    }

    /** Lets frames pass until the screen is laid out (layout and drawing wait for the clock). */
    private fun frame() {
        var frames = 0
        do shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay())
        while (roots().any { it.isLayoutRequested } && ++frames < 10)
    }

    private fun followWallClock() {
        val behind = clockStart + Instant.now().toEpochMilli() - wallStart - SystemClock.uptimeMillis()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(behind.coerceAtLeast(0)))
    }

    /** Destroys the finished screens that no longer show (stopped), handing their results on. */
    private fun destroyFinished() {
        for (done in screens.filter { it.controller.get().isFinishing }) {
            val below = screens.getOrNull(screens.indexOf(done) - 1)?.controller?.get()
            screens.remove(done)
            val finished = done.controller.get()
            if (done.requestCode >= 0 && below != null && !below.isFinishing) {
                shadowOf(below).callOnActivityResult(
                    done.requestCode, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
            }
            done.controller.destroy()
        }
    }

    private fun duties() {
        val shadowApp = shadowOf(app)
        while (true) {
            val intent = shadowApp.nextStartedService ?: break
            val name = intent.component?.className ?: continue
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(name) as Class<out Service>
            val c = services.getOrPut(name) { Robolectric.buildService(cls, intent).create() }
            c.withIntent(intent).startCommand(0, services.size)
        }
        while (true) {
            val intent = shadowApp.nextStoppedService ?: break
            services.remove(intent.component?.className)?.destroy()
        }
        val top = activity
        if (top != null) {
            val forResult = shadowOf(top).nextStartedActivityForResult
            // Robolectric records each start in both lists: take it from both.
            val started = shadowApp.nextStartedActivity
            val intent = forResult?.intent ?: started
            if (intent != null && intent.component?.packageName in listOf(null, app.packageName) &&
                (intent.component != null || intent.action == null || intent.`package` != null)) {
                start(intent, forResult?.requestCode ?: -1)
            } else if (intent != null) {
                println("[host] the app asks the system for: $intent")
            }
        }
        // A finished screen's result comes after what the app queued before it, its pending frame too.
        if (screens.any { it.controller.get().isFinishing }) frame()
        while (screens.isNotEmpty() && screens.last().controller.get().isFinishing) {
            val done = screens.removeAt(screens.size - 1)
            val finished = done.controller.get()
            done.controller.pause().stop().destroy()
            val back = screens.lastOrNull() ?: break
            if (done.requestCode >= 0) {
                shadowOf(back.controller.get()).callOnActivityResult(
                    done.requestCode, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
            }
            back.controller.restart().resume()
        }
        destroyFinished()
    }

    /** The top screen's shown dialog and popup window (those of screens below it don't show). */
    val dialog: Dialog? get() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && ownedByTop(it.context) }

    val popup: PopupWindow? get() = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing && ownedByTop(it.contentView.context) }

    private fun ownedByTop(context: Context?): Boolean =
        if (context is ContextWrapper && context !is Activity) ownedByTop(context.baseContext) else context === activity

    private fun roots(): List<View> =
        listOfNotNull(popup?.contentView?.rootView, dialog?.window?.decorView, activity?.window?.decorView)

    /** A view's id name; generated ids (no package byte) are no resource ids and aren't looked up. */
    fun idName(v: View): String = if (v.id == View.NO_ID || v.id ushr 24 == 0) "" else
        runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("")

    /** Finds a shown view by its id name, or else by its text. */
    fun find(key: String): View? {
        for (root in roots()) {
            val hit = walk(root).firstOrNull { it.isShown && idName(it) == key }
                ?: walk(root).firstOrNull { it.isShown && it is TextView && it.text.toString() == key }
            if (hit != null) return hit
        }
        return null
    }

    private fun walk(v: View): Sequence<View> = sequence {
        yield(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(walk(v.getChildAt(i)))
    }

    fun click(key: String): Boolean {
        frame()
        val v = find(key) ?: return false
        var target: View? = v
        while (target != null && !target.isClickable) target = target.parent as? View
        (target ?: v).performClick()
        return true
    }

    fun type(key: String, text: String): Boolean {
        val v = find(key) as? EditText ?: return false
        v.setText(text)
        return true
    }

    fun back() {
        val p = popup
        val d = dialog
        if (p != null) p.dismiss() else if (d != null) d.onBackPressed() else activity?.onBackPressed()
    }

    /** The screen's texts, one line a view, with the id names to click by; a new toast first. */
    fun describe(): String {
        val sb = StringBuilder()
        sb.append("== ").append(activity?.javaClass?.simpleName ?: "(no screen)")
        if (dialog != null) sb.append(" + dialog")
        if (popup != null) sb.append(" + popup")
        sb.append('\n')
        val toast = ShadowToast.getLatestToast()
        if (toast != null && toast !== lastToast) {
            lastToast = toast
            val text = (toast.view as? TextView)?.text ?: ShadowToast.getTextOfLatestToast()
            sb.append("  (toast) ").append(text).append('\n')
        }
        for (root in roots()) for (v in walk(root)) {
            if (!v.isShown) continue
            val id = idName(v)
            val line = when (v) {
                is EditText -> "[${id}] field: \"${v.text}\"" + if (v.hint != null) " (${v.hint})" else ""
                is CompoundButton -> "[${id}] ${if (v.isChecked) "[x]" else "[ ]"} ${v.text}"
                is TextView -> if (v.text.isNullOrBlank()) null else "[${id}] ${v.text}"
                is ImageView -> if (id.isNotEmpty() && v.isClickable) "[${id}] (image)" else null
                else -> if (id.isNotEmpty() && v.isClickable) "[${id}] (${v.javaClass.simpleName})" else null
            }
            if (line != null) sb.append("  ").append(line.replace('\n', ' ')).append('\n')
        }
        return sb.toString()
    }

    /** Saves a picture of the screen; returns the file, or null where the machine can't draw. */
    fun picture(dir: File = File("target/screens")): File? = runCatching {
        val root = roots().firstOrNull() ?: return null
        val b = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(b))
        dir.mkdirs()
        val f = File(dir, "screen-%03d.png".format(++shots))
        FileOutputStream(f).use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        f
    }.getOrNull()
}
