package com.galdalio.clash.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import com.galdalio.clash.R
import com.galdalio.clash.act.AppCrashedActivity
import com.galdalio.clash.entity.LoginData
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.tencent.mmkv.MMKV
import java.io.File

/**
 * The application: keeps the instance for the code that has no context at hand, the AES key and IV
 * of the login fields (KEY2/IV2, handed over by the VPN service at the splash) and the user info of
 * the last login check; it writes each crash to the crash logs and opens the crash screen.
 */
class MainApplication : Application() {

    /** The two buttons of the restart prompt (restartApp). */
    interface OnRestartButtonListener {
        fun cancelButton()

        fun enterButton()
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        MMKV.initialize(this)
        // A crash: its stack trace in a new file of the logs that settings uploads, the crash
        // screen, then the handler that was there before.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            getExternalFilesDir("CrashLog")?.let { File(it, "crash_${System.currentTimeMillis()}.txt").writeText(Log.getStackTraceString(e)) }
            startActivity(Intent(this, AppCrashedActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            previous?.uncaughtException(thread, e)
        }
    }

    companion object {
        private lateinit var app: MainApplication
        private var key2: String = ""
        private var iv2: String = ""
        private var userInfo: LoginData? = null
        private var utilsReady = false

        @JvmStatic
        fun getApp(): MainApplication = app

        /** Sets up the logging the screens use; later calls do nothing. */
        @JvmStatic
        fun initUtil() {
            if (!utilsReady) {
                Logger.addLogAdapter(AndroidLogAdapter())
                utilsReady = true
            }
        }

        @JvmStatic
        fun setUserInfo(info: LoginData) {
            userInfo = info
        }

        @JvmStatic
        fun setKEY2(key: String) {
            key2 = key
        }

        @JvmStatic
        fun getKEY2(): String = key2

        @JvmStatic
        fun setIV2(iv: String) {
            iv2 = iv
        }

        @JvmStatic
        fun getIV2(): String = iv2

        /**
         * Asks whether to restart now. Enter restarts the app (its launcher screen in a new task,
         * the current screens closed), cancel leaves it running; each tells the listener first.
         * Without an activity to ask in, the app restarts at once.
         */
        @JvmStatic
        fun restartApp(activity: Activity?, listener: OnRestartButtonListener) {
            if (activity == null) {
                listener.enterButton()
                relaunch(app)
                return
            }
            val dialog = MaterialDialog(activity)
            dialog.message(res = R.string.restart_app_tips)
            dialog.cancelable(false)
            dialog.positiveButton(res = R.string.restart_now) {
                listener.enterButton()
                relaunch(activity)
                activity.finishAffinity()
            }
            dialog.negativeButton(res = R.string.restart_later) {
                listener.cancelButton()
            }
            dialog.show()
        }

        private fun relaunch(context: Context) {
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
    }
}
