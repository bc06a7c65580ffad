/*
 * Checks that the customer-service web view loads the page at the server's address, with the
 * signed-in account, the language and the app version in its query.
 */
package com.galdalio.clash.screens

import android.content.Intent
import android.webkit.WebView
import com.galdalio.clash.Fixture
import com.galdalio.clash.R
import com.galdalio.clash.webview.CustomerServiceWebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CustomerServiceWebViewTest : Fixture() {
    @Test
    fun loadsTheAddressTheBackendNames() {
        signIn("asker")
        val screen = host.start(Intent(app, CustomerServiceWebView::class.java))
        val web = shadowOf(screen.findViewById<WebView>(R.id.csWebView))
        // The result of waitFor is not asserted here; a null address still fails the equality
        // check below.
        waitFor { web.lastLoadedUrl != null }
        assertEquals(server.baseUrl() + "/kefu/page?lang=zh&app_account=asker&app_t=Clash&app_v=1.0.4.8.release.182271", web.lastLoadedUrl)
    }
}
