package com.galdalio.clash.screens

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galdalio.clash.R
import com.galdalio.clash.act.ActivityActivity
import com.galdalio.clash.start.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class ActivityActivityTest {
    private val server = BackendServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun pagesTheListAndOpensALink() {
        S10.signIn(server, "visitor")
        val host = Host()
        val screen = host.start(Intent(RuntimeEnvironment.getApplication(), ActivityActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.rv_activity)
        val data = { (list.adapter as BaseQuickAdapter<*, *>).data.size }
        S10.waitFor(host) { data() == 10 }
        // 12 activities, 10 a page: the first page, then load-more at the end of the list
        assertEquals(10, data())
        list.scrollToPosition(10)
        S10.waitFor(host) { data() == 12 }
        assertEquals(12, data())

        list.scrollToPosition(0)
        host.run(200)
        host.click("Activity 1")
        assertTrue(host.describe().contains("Invite friends and earn rewards, round 1."))
        host.click(RuntimeEnvironment.getApplication().getString(R.string.go_to))
        val view = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(server.baseUrl() + "/activity/1", view.dataString)
    }
}
