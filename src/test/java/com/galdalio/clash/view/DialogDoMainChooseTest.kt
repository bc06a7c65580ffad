package com.galdalio.clash.view

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.galdalio.clash.R
import com.galdalio.clash.view.dialog.DialogDoMainChoose
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogDoMainChooseTest {

    @Test
    fun pickingAKeptHostMakesItTheHostInUse() {
        val kv = MMKV.defaultMMKV()
        kv.encode("router_host", setOf("http://127.0.0.1:18080", "http://127.0.0.1:18081"))
        kv.encode("current_host", "http://127.0.0.1:18080")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var picked = 0
        val dialog = DialogDoMainChoose(activity)
        dialog.setOnListItemListener(object : DialogDoMainChoose.OnListItemListener {
            override fun listItemClick() {
                picked++
            }
        })
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, dialog.domainListAdapter.selectedPosition)
        val list = dialog.findViewById<RecyclerView>(R.id.rv_domain_list)
        list.measure(0, 0)
        list.layout(0, 0, 600, 400)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        assertEquals("http://127.0.0.1:18081", kv.decodeString("current_host"))
        assertEquals(1, dialog.domainListAdapter.selectedPosition)
        assertEquals(1, picked)
    }
}
