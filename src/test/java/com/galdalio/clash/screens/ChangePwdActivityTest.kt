package com.galdalio.clash.screens

import android.content.Intent
import com.galdalio.clash.act.ChangePwdActivity
import com.galdalio.clash.start.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class ChangePwdActivityTest {
    private val server = BackendServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun refusesBlankSameAndShortPasswordsAndChangesAGoodOne() {
        S10.signIn(server, "pat", "old-pw1")
        val host = Host()
        host.start(Intent(RuntimeEnvironment.getApplication(), ChangePwdActivity::class.java))

        host.click("tv_change_pwd")
        assertTrue(host.describe().contains("请输入原密码"))
        host.type("et_old_password", "old-pw1")
        host.type("et_new_password", "old-pw1")
        host.click("tv_change_pwd")
        assertEquals("新密码不能与原密码相同", S10.lastToast())
        host.type("et_new_password", "abc")
        host.click("tv_change_pwd")
        assertEquals("密码长度不能少于6位", S10.lastToast())

        host.type("et_new_password", "new-pw2")
        host.click("tv_change_pwd")
        S10.waitFor(host) { S10.lastToast() == "密码修改成功" }
        assertEquals("密码修改成功", S10.lastToast())
        assertEquals("1000", S10.login(server, "pat", "new-pw2").code)
        assertEquals("1001", S10.login(server, "pat", "old-pw1").code)
    }
}
