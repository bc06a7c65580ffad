/*
 * Fills the crash screen in two separate coroutines on the activity's own scope. The first loads
 * the package info off the main thread and shows the version. It then reads the crash log, also
 * off the main thread, and shows it. The second runs logAppVersion over [events].
 */
package com.galdalio.clash.act

import android.os.Bundle
import android.widget.TextView
import app.ui.handler.dumpCrashCoroutine
import app.ui.handler.logAppVersion
import app.ui.handler.packageInfoLoader
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.pelvarel.vpn.common.compat.getVersionCodeCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The crash screen: the app's version and what logcat keeps about the crash.
 */
class AppCrashedActivity : BaseActivity() {

    /** Events of this screen; logAppVersion drains them until the screen's scope ends. */
    val events = Channel<Unit>(Channel.UNLIMITED)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_crashed)
        showTitleBar(getString(R.string.app_crashed))

        val versionTv = findViewById<TextView>(R.id.tv_crash_version)
        val logTv = findViewById<TextView>(R.id.tv_crash_log)
        findViewById<TextView>(R.id.tv_crash_close).setOnClickListener { finish() }

        // Both withContext calls return to the main thread before the TextViews are set, so the
        // views are only touched from there.
        launch {
            val info = withContext(Dispatchers.IO) { packageInfoLoader(this@AppCrashedActivity) }
            versionTv.text = getString(R.string.crash_version, info.versionName, info.getVersionCodeCompat())
            val log = withContext(Dispatchers.IO) { dumpCrashCoroutine() }
            // An empty log shows the crash_no_log text instead of a blank view.
            logTv.text = log.ifEmpty { getString(R.string.crash_no_log) }
        }
        // This runs in a coroutine of its own, so draining events never delays filling the views.
        launch { logAppVersion(this@AppCrashedActivity) }
    }
}
