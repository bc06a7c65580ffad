package com.galdalio.clash.fragment

import android.text.TextUtils

import com.galdalio.clash.act.NewMainActivity
import com.galdalio.clash.entity.ClashNodebBean
import com.galdalio.clash.listener.AsyncCallBackListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Response

/**
 * Takes the fetched node list and selects the first node's name in the GLOBAL group.
 */
class NodesCallback(private val fragment: NewAccFragment) : AsyncCallBackListener {
    override fun suc(data: Any?) {
        val items = data as MutableList<ClashNodebBean>
        fragment.proList = items
        if (!fragment.proList.isNullOrEmpty()) {
            val node_name = fragment.proList!![0].name
            if (!TextUtils.isEmpty(node_name)) {
                // Runs on the fragment's IO scope; with no bound binder, nothing is selected.
                fragment.launch(Dispatchers.IO) {
                    NewMainActivity.clashManager?.patchSelector("GLOBAL", node_name!!)
                }
            }
        }
    }

    override fun faild(response: Response) {

    }

    override fun err(msg: String, exception: Exception?) {

    }

}
