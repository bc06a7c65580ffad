/*
 * Shows a customer service web page in a WebView and passes file picks and non-web links between
 * the page and Android. onCreate configures the WebView, then builds the page URL. If serviceUrl
 * is empty, it resolves the host through CustomServiceHelper, otherwise it uses serviceUrl
 * directly. A page file input goes out through startActivityForResult with request code 1001. The
 * picked files come back through onActivityResult into the stored fileChooserCallback.
 */
package com.galdalio.clash.webview

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewTreeObserver
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider

import com.pelvarel.vpn.common.log.Log
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.vm.WebViewAtyVM

import java.net.URLEncoder

open class CustomerServiceWebView : BaseActivity() {

    private lateinit var webView: WebView
    private lateinit var webViewModel: WebViewAtyVM
    private lateinit var backButton: AppCompatImageView
    /**
     * Holds the page's pending file chooser callback between onShowFileChooser and
     * onActivityResult. It is null when no chooser is open.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    private lateinit var rootLayout: LinearLayout
    /**
     * While empty, onCreate resolves the host through CustomServiceHelper instead of loading this
     * URL directly.
     */
    private var serviceUrl : String = ""


    companion object {
        const val DEFAULT_INDEX= 0
    }

    private fun loadServiceUrl(url: String, encodedEnName: String, appName: String) {
        val fullUrl = "$url&app_account=$encodedEnName&app_t=$appName&app_v=1.0.4.8.release.182271"
        webView.loadUrl(fullUrl)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1001 matches the code used in onShowFileChooser. The callback always receives a value,
        // null when cancelled, so the page's file input is released, and it is cleared so it
        // cannot be answered twice.
        if (requestCode == 1001) {
            val result = if (resultCode == Activity.RESULT_OK && data != null) {
                WebChromeClient.FileChooserParams.parseResult(resultCode, data)
            } else {
                null
            }
            fileChooserCallback?.onReceiveValue(result)
            fileChooserCallback = null
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.customer_service_webview_layout)

        // 初始化ViewModel和观察者
        backButton = findViewById(R.id.aiBack)
        webView = findViewById(R.id.csWebView)
        rootLayout = findViewById(R.id.root_view)
        webViewModel = ViewModelProvider(this).get(WebViewAtyVM::class.java)
        observe(this, webViewModel)

        backButton.setOnClickListener {
            finish()
        }
        // 开启 WebView 调试 (debuggable builds only)
        WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        // 启用 JavaScript
        with(webView) {
            webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.settings.allowFileAccess = true
            // A fixed zoom of 100 keeps page text from scaling with the system font size.
            webView.settings.textZoom = 100

            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // A missing request returns false, which lets the WebView handle the
                    // navigation itself.
                    val uri = request?.url ?: return false
                    if (uri.scheme == "http" || uri.scheme == "https") {
                        return false
                    }
                    // Other schemes are handed to an app that can open them
                    runCatching { startActivity(Intent(Intent.ACTION_VIEW, uri)) }
                    // Returning true stops the WebView from loading the URL itself. If no app
                    // handles the scheme, runCatching drops the error and the tap does nothing.
                    return true
                }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onShowFileChooser(
                    view: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: WebChromeClient.FileChooserParams?
                ): Boolean {
                    // Returning false without storing the callback means no chooser is opened for
                    // this request.
                    val intent = fileChooserParams?.createIntent() ?: return false
                    // A newer request replaces any callback still pending.
                    fileChooserCallback = filePathCallback
                    startActivityForResult(intent, 1001)
                    return true
                }
            }
            // 获取应用的名字
            val appName = resources.getString(R.string.app_name_taizi)
            // The stored username is URL-encoded with UTF-8, so a space becomes "+", and a missing
            // key gives an empty value.
            val enName = URLEncoder.encode(MMKV.defaultMMKV().decodeString("remember_username", ""), "UTF-8")
            Log.d("getCustomerServiceUrl enName==>$enName")
            //根据客服域名接口获取URL
            // 获取客服页面URL
            val kefuHost = MMKV.defaultMMKV().decodeString("kefu_host", "")
            // 构建完整的请求URL
            if (TextUtils.isEmpty(serviceUrl)){
                // The host callback's thread is not fixed here, so loading goes through
                // runOnUiThread, because WebView must be used on the UI thread.
                CustomServiceHelper(webViewModel).getHostWithFallback { host ->
                    val url = if (TextUtils.isEmpty(host)) kefuHost.orEmpty() else host
                    runOnUiThread { loadServiceUrl(url, enName, appName) }
                }
            }else{
                loadServiceUrl(serviceUrl, enName, appName)
            }
        }


        // Runs on every layout pass of the root and forces the WebView to MATCH_PARENT in both
        // directions. The cast requires the WebView's parent to be a LinearLayout.
        val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            // Ensure WebView fills the parent layout
            val layoutParams = webView.layoutParams as LinearLayout.LayoutParams
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT
            webView.layoutParams = layoutParams
        }

        rootLayout.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

}
