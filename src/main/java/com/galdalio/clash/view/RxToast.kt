/*
 * Builds each toast by hand: white text in a TextView on a rounded coloured background, set as the
 * toast's custom view and placed near the bottom centre. The four public functions differ only in
 * the colour they pass to show, and all default to the short duration.
 */
package com.galdalio.clash.view

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.galdalio.clash.app.MainApplication

/**
 * Toasts of four kinds (error, info, success, warning), each a coloured pill with the message.
 * They use the application context, so they can be shown from anywhere; a call from another
 * thread is posted to the main thread.
 */
object RxToast {
    /**
     * ARGB values with full alpha; toInt is needed because these hex literals are too large for
     * Int and so are Long.
     */
    private const val ERROR = 0xFFD50000.toInt()
    private const val INFO = 0xFF3F51B5.toInt()
    private const val SUCCESS = 0xFF388E3C.toInt()
    private const val WARNING = 0xFFFFA900.toInt()

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    @JvmOverloads
    fun error(message: String, duration: Int = Toast.LENGTH_SHORT) = show(message, ERROR, duration)

    @JvmStatic
    @JvmOverloads
    fun info(message: String, duration: Int = Toast.LENGTH_SHORT) = show(message, INFO, duration)

    @JvmStatic
    @JvmOverloads
    fun success(message: String, duration: Int = Toast.LENGTH_SHORT) = show(message, SUCCESS, duration)

    @JvmStatic
    @JvmOverloads
    fun warning(message: String, duration: Int = Toast.LENGTH_SHORT) = show(message, WARNING, duration)

    private fun show(message: String, color: Int, duration: Int) {
        // Views and toasts have to be built on the main thread, so a call from elsewhere reposts
        // itself there and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { show(message, color, duration) }
            return
        }
        val context = MainApplication.getApp()
        val density = context.resources.displayMetrics.density
        val text = TextView(context)
        text.text = message
        text.setTextColor(Color.WHITE)
        // Sizes are dp times density: at density 2, the padding is 32 px by 16 px and the corner
        // radius is 40 px.
        val padH = (16 * density).toInt()
        val padV = (8 * density).toInt()
        text.setPadding(padH, padV, padH, padV)
        text.background = GradientDrawable().apply {
            setColor(color)
            cornerRadius = 20 * density
        }
        val toast = Toast(context)
        toast.duration = duration
        @Suppress("DEPRECATION")
        toast.view = text
        // The y offset of 64 dp lifts the toast above the bottom edge.
        toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, (64 * density).toInt())
        toast.show()
    }
}
