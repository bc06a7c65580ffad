package com.galdalio.clash.recharge

import android.content.Intent
import com.galdalio.clash.act.ExpensesRecordActivity
import com.galdalio.clash.start.Host
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class ExpensesRecordTest {
    private val server = BackendServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun ordersComeTenAPageAndPullingReloadsTheFirst() {
        val s = Signed(server, "spender")
        repeat(12) { i ->
            runBlocking { s.api.phPay(mapOf("phoneNumber" to s.name, "phToken" to s.phToken, "gradeId" to i % 4 + 1)) }
        }
        val host = Host()
        val activity = host.start(Intent(RuntimeEnvironment.getApplication(), ExpensesRecordActivity::class.java))
            as ExpensesRecordActivity
        val adapter = activity.expensesRecordAdapter
        Signed.waitFor("page 1") { adapter.data.size == 10 }
        assertEquals("Yearly", adapter.data[0].gradeName)
        adapter.loadMoreModule.loadMoreToLoading()
        Signed.waitFor("page 2") { adapter.data.size == 12 }
        assertEquals(3, activity.pageInfo.page)
        host.run(100)
        assertEquals(true, host.describe().contains("Not paid"))
        app.ui.handler.ExpensesRefreshListener(activity).onRefresh()
        Signed.waitFor("reload") { adapter.data.size == 10 && activity.pageInfo.page == 2 }
    }
}
