/*
 * Signs in, places twelve orders through phPay with grade ids cycling from 1 to 4, and then opens
 * ExpensesRecordActivity. The first load must show ten rows, and loading more adds the remaining
 * two. A refresh through ExpensesRefreshListener must reload only the first ten rows and reset the
 * page counter.
 */
package com.galdalio.clash.recharge

import android.content.Intent
import app.ui.handler.ExpensesRefreshListener
import com.galdalio.clash.Fixture
import com.galdalio.clash.act.ExpensesRecordActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ExpensesRecordTest : Fixture() {
    @Test
    fun ordersComeTenAPageAndPullingReloadsTheFirst() {
        val token = signIn("spender").phToken
        // The expression i % 4 + 1 cycles the grade ids; for example, i = 11 gives 4.
        repeat(12) { i ->
            runBlocking { api().phPay(mapOf("phoneNumber" to "spender", "phToken" to token, "gradeId" to i % 4 + 1)) }
        }
        val activity = host.start(Intent(app, ExpensesRecordActivity::class.java)) as ExpensesRecordActivity
        val adapter = activity.expensesRecordAdapter
        assertTrue(waitFor { adapter.data.size == 10 })
        assertEquals("Yearly", adapter.data[0].gradeName)
        adapter.loadMoreModule.loadMoreToLoading()
        assertTrue(waitFor { adapter.data.size == 12 })
        // After pages 1 and 2 are loaded the counter reads 3, so it holds the next page to
        // request; the refresh below brings it back to 2.
        assertEquals(3, activity.pageInfo.page)
        assertTrue(host.describe().contains("Not paid"))
        ExpensesRefreshListener(activity).onRefresh()
        assertTrue(waitFor { adapter.data.size == 10 && activity.pageInfo.page == 2 })
    }
}
