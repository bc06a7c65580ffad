/*
 * Checks the point-card recharge on MyPointCardActivity for a new account with a zero balance. A
 * number with a dash is refused on the device with a toast. A well-formed but unknown 16-character
 * number goes to the server and comes back with error 1009, and the balance stays at 0.00.
 */
package com.galdalio.clash.recharge

import android.content.Intent
import com.galdalio.clash.Fixture
import com.galdalio.clash.act.MyPointCardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PointCardTest : Fixture() {
    @Test
    fun wrongFormatIsRefusedHereAndAnUnknownCardByTheServer() {
        signIn("carder")
        host.start(Intent(app, MyPointCardActivity::class.java))
        assertTrue(waitFor { host.describe().contains("Point-card balance: 0.00") })
        host.type("etCardNo", "AB12-cd34")
        host.click("tvRechargeCard")
        assertEquals("您输入点卡卡号有误，请查证后输入！", lastToast())
        // Sixteen letters and digits pass the local format check, so this request reaches the
        // server.
        host.type("etCardNo", "AB12cd34EF56gh78")
        host.click("tvRechargeCard")
        assertTrue(waitFor { lastToast().startsWith("1009:") })
        assertTrue(host.describe().contains("Point-card balance: 0.00"))
    }
}
