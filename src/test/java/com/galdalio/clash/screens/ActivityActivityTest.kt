/*
 * Drives the activity list screen while signed in. It waits for the first page of entries, then
 * scrolls to the end so the next page loads. It opens an entry's dialog and checks that its link
 * leaves as an ACTION_VIEW intent for that entry's address on the server.
 */
package com.galdalio.clash.screens

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galdalio.clash.Fixture
import com.galdalio.clash.R
import com.galdalio.clash.act.ActivityActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ActivityActivityTest : Fixture() {
    @Test
    fun pagesTheListAndOpensALink() {
        signIn("visitor")
        val screen = host.start(Intent(app, ActivityActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.rv_activity)
        // Reads the adapter's item count again on each call, so waitFor can poll it as pages
        // arrive.
        val data = { (list.adapter as BaseQuickAdapter<*, *>).data.size }
        // 12 activities, 10 a page: the first page, then load-more at the end of the list
        assertTrue(waitFor { data() == 10 })
        list.scrollToPosition(10)
        assertTrue(waitFor { data() == 12 })

        list.scrollToPosition(0)
        host.run(200)
        host.click("Activity 1")
        assertTrue(host.describe().contains("Invite friends and earn rewards, round 1."))
        host.click(text(R.string.go_to))
        // The application only records the started intent and does not run it, so the test checks
        // just its action and address.
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(server.baseUrl() + "/activity/1", view.dataString)
        // a link that no app on the device opens only closes the dialog
        shadowOf(app).checkActivities(true)
        host.click("Activity 2")
        host.click(text(R.string.go_to))
        assertNull(host.dialog)
    }
}
