/*
 * Opens the drawer screen on a signed-in account whose remembered node name carries a bracketed
 * country code. It then checks the accelerate page's labels, its connect button, the node picker's
 * answer, an empty node list, and a full connect and stop. The connect gets past the
 * expired-account refusal by calling the fragment's private suspend startVpn through reflection.
 * After each test the service is stopped and the fragment's shared running flag reset, since both
 * outlive the activity.
 */
package com.galdalio.clash.act

import android.content.Intent
import android.widget.ImageView
import com.galdalio.clash.Fixture
import com.galdalio.clash.R
import com.galdalio.clash.fragment.NewAccFragment
import com.galdalio.clash.fragment.NodesCallback
import com.galdalio.clash.entity.ClashNodebBean
import org.robolectric.Shadows.shadowOf
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.TestRsp
import com.pelvarel.vpn.service.ClashService
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** The accelerate page (NewAccFragment, page 0 of the drawer screen). */
class NewAccFragmentTest : Fixture() {
    @Before
    fun start() {
        signIn("acc1")
        // Clears the static profile uuid so that a value left by an earlier test cannot end the
        // wait in the connect test.
        NewMainActivity.newUuid = null
        kv.encode("node_select_name_key", "[JP] Japan 01")
        host.signPackage()
        host.start(Intent(app, NewMainActivity::class.java))
        host.run(1500)
    }

    @After
    fun stop() {
        app.stopService(Intent(app, ClashService::class.java))
        host.run(200)
        NewAccFragment.clashRunning = false
    }

    private fun fragment() = (host.activity as NewMainActivity).supportFragmentManager.fragments
        .filterIsInstance<NewAccFragment>().single()

    @Test
    fun showsExpiryNodeAndModeAndRefusesToConnectWhenExpired() {
        val screen = host.describe()
        // A freshly signed-in account has no VPN time, so the page shows it as expired.
        assertTrue(screen, screen.contains("[tv_end_time] " + text(R.string.AccountExpired)))
        // The stored name carries a bracketed code, so the node label shows a name derived from
        // that code rather than the stored text.
        assertTrue(screen, screen.contains("[tv_node] 日本"))
        assertTrue(screen, screen.contains("[tv_proxy_model] " + text(R.string.IntelligentMode)))

        host.click("iv_accelerate")
        host.run(500)
        assertEquals(text(R.string.AccountExpired), lastToast())
        assertFalse(ClashService.running)
        host.click("rl_check_node")
        host.run(300)
        // The click leaves the drawer screen in front, so the picker's answer is fed to the
        // fragment directly.
        assertTrue(host.activity is NewMainActivity)
        // the node screen's answer: a name without a bracketed country code shows as it is
        fragment().onActivityResult(NewAccFragment.CHECK_NODE_REQUEST_CODE, 3,
            Intent().putExtra("select_node_name", "Japan 01"))
        host.run(300)
        assertTrue(host.describe().contains("[tv_node] Japan 01"))
    }

    @Test
    fun anEmptyNodeListSelectsNothingAndTheReceiverEndsWithThePage() {
        // suc gets an empty list straight away, with no request made, and the page must carry on
        // without a node.
        NodesCallback(fragment()).suc(mutableListOf<ClashNodebBean>())
        host.close()
        // After the host closes the page, no state receiver may remain registered with the
        // application.
        assertEquals(0, shadowOf(app).registeredReceivers.count { it.broadcastReceiver is NewAccFragment.ClashStateReceiver })
    }

    /** Behind the expiry check: the connect itself (startVpn) runs the service and reports it; then the stop. */
    @Test
    fun connectOpensAConnectionRecordAndStopClosesIt() {
        // the subscription's profile is made once the server has answered
        assertTrue(waitFor { NewMainActivity.newUuid != null })
        val f = fragment()
        // startVpn is a suspend function, so its Java form takes a Continuation as its only
        // parameter.
        val startVpn = NewAccFragment::class.java.getDeclaredMethod("startVpn", Continuation::class.java)
        startVpn.isAccessible = true
        // suspendCoroutineUninterceptedOrReturn passes the coroutine's continuation to the call
        // and returns the result directly if the call does not suspend. withTimeout caps the wait
        // at 5 s.
        runBlocking { withTimeout(5000) { suspendCoroutineUninterceptedOrReturn<Any?> { startVpn.invoke(f, it) } } }
        // The connection id is set asynchronously after the service starts, so it is polled rather
        // than read once.
        assertTrue(waitFor { f.connectId != -1 })
        assertTrue(ClashService.running)
        assertTrue(NewAccFragment.clashRunning)
        assertTrue(host.activity!!.findViewById<ImageView>(R.id.iv_accelerate).isSelected)
        assertTrue(kv.decodeBool("vpn_switch_on", false))

        // stopping needs no expiry check: the confirm dialog stops the service and closes the record
        host.click("iv_accelerate")
        host.click("tv_sure")
        // The stop's outcome is read from the view model's last status, as a Success or else null.
        val stop = { f.accelerateViewModel.statusData.value as? HttpStatus.Success }
        assertTrue(waitFor { stop()?.reqType == HttpReqType.AppStopStatus })
        host.run(300)
        assertFalse(ClashService.running)
        assertFalse(NewAccFragment.clashRunning)
        // The backend's answer to the stop carries code 1000.
        assertEquals(1000, (stop()!!.rsp as TestRsp).code)
    }
}
