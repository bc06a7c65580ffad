package com.galdalio.clash.screens

import android.content.Intent
import android.webkit.WebView
import com.galdalio.clash.R
import com.galdalio.clash.start.Host
import com.galdalio.clash.webview.CustomerServiceWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class CustomerServiceWebViewTest {
    private val server = BackendServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun loadsTheAddressTheBackendNames() {
        S10.signIn(server, "asker")
        val host = Host()
        val screen = host.start(Intent(RuntimeEnvironment.getApplication(), CustomerServiceWebView::class.java))
        val web = shadowOf(screen.findViewById<WebView>(R.id.csWebView))
        S10.waitFor(host) { web.lastLoadedUrl != null }
        val url = web.lastLoadedUrl
        assertEquals(server.baseUrl() + "/kefu/page?lang=zh&app_account=asker&app_t=Clash&app_v=1.0.4.8.release.182271", url)
    }
}
