package com.galdalio.clash.base

import com.pelvarel.vpn.design.store.UiStore
import com.pelvarel.vpn.service.store.ServiceStore
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import com.galdalio.clash.R
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.view.dialog.RxDialogShapeLoading
import com.pelvarel.vpn.common.constants.Intents
import com.pelvarel.vpn.common.log.Log
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Base of the screens: a coroutine scope tied to the screen, the view model's request states
 * (observe → httpLoading/httpSuccess/httpFailure), a loading dialog, the screen's own title bar
 * (ids rl_title_bar, tv_title, iv_back, tv_more in its layout) and the switch to the next API host.
 */
open class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    private var loadingDialog: RxDialogShapeLoading? = null

    /** The VPN layer's settings, as the service keeps them, and the UI's own. */
    val serStore: ServiceStore by lazy { ServiceStore(this) }
    val uiStore: UiStore by lazy { UiStore(this) }

    private val startedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intents.ACTION_CLASH_STARTED) {
                onStarted()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter(Intents.ACTION_CLASH_STARTED)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(startedReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(startedReceiver, filter)
        }
    }

    override fun onDestroy() {
        unregisterReceiver(startedReceiver)
        hideLoading()
        cancel()
        super.onDestroy()
    }

    /** Called when the VPN service reports that it has started. */
    open fun onStarted() {
        Log.d("${javaClass.simpleName} onStarted")
    }

    /** Hands each request state of the view model to httpLoading, httpSuccess or httpFailure. */
    fun observe(owner: LifecycleOwner, viewModel: PublicViewMode) {
        viewModel.statusData.observe(owner) { status ->
            when (status) {
                is HttpStatus.Loading -> httpLoading(status)
                is HttpStatus.Success -> httpSuccess(status)
                is HttpStatus.Failure -> httpFailure(status)
                null -> {}
            }
        }
    }

    open fun httpLoading(httpStatus: HttpStatus.Loading) {
        Log.d("${javaClass.simpleName} loading ${httpStatus.reqType}")
    }

    open fun httpSuccess(httpStatus: HttpStatus.Success) {
        Log.d("${javaClass.simpleName} success ${httpStatus.reqType}")
    }

    open fun httpFailure(httpStatus: HttpStatus.Failure) {
        Log.d("${javaClass.simpleName} failure ${httpStatus.reqType}: ${httpStatus.msg}")
    }

    fun showLoading(message: String, activity: Activity) {
        val dialog = loadingDialog ?: RxDialogShapeLoading(activity).also { loadingDialog = it }
        dialog.setLoadingText(message)
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    fun hideLoading() {
        loadingDialog?.let {
            if (it.isShowing) it.cancel()
        }
    }

    /**
     * Makes the next of the kept hosts (MMKV "router_host", in sorted order) the host in use
     * ("current_host"). False when the host in use is the last one or no other host is kept.
     */
    fun switchServer2(): Boolean {
        val kv = MMKV.defaultMMKV()
        val hosts = kv.decodeStringSet("router_host").orEmpty().sorted()
        val current = kv.decodeString("current_host", "").orEmpty()
        val next = hosts.indexOf(current) + 1
        if (next >= hosts.size || hosts[next] == current) {
            return false
        }
        Log.d("switchServer2 $current -> ${hosts[next]}")
        kv.encode("current_host", hosts[next])
        return true
    }

    /** Shows the layout's title bar with the given title; its back button goes back. */
    fun showTitleBar(title: String) {
        val titleTv = findViewById<TextView?>(R.id.tv_title)
        if (titleTv == null) {
            supportActionBar?.title = title
            return
        }
        supportActionBar?.hide()
        findViewById<View?>(R.id.rl_title_bar)?.visibility = View.VISIBLE
        titleTv.text = title
        findViewById<View?>(R.id.iv_back)?.setOnClickListener { onBackPressed() }
    }

    /** Shows the title bar's "more" text with the given label and click listener. */
    fun setMoreBar(text: String, listener: View.OnClickListener) {
        findViewById<TextView?>(R.id.tv_more)?.apply {
            this.text = text
            visibility = View.VISIBLE
            setOnClickListener(listener)
        }
    }

    fun updateMoreBar(text: String) {
        findViewById<TextView?>(R.id.tv_more)?.text = text
    }

    /** Touching anything but a text field under view hides the soft keyboard. */
    fun setupUI(view: View) {
        if (view !is EditText) {
            view.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) hideKeyboard()
                false
            }
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setupUI(view.getChildAt(i))
            }
        }
    }

    private fun hideKeyboard() {
        val focused = currentFocus ?: return
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(focused.windowToken, 0)
    }
}
