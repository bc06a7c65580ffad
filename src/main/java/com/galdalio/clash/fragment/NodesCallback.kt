/*
 * Handles the node list that getNodes requests when no node is saved: it stores the list in the
 * fragment's proList and, if the first node has a name, selects it in the GLOBAL group on the
 * fragment's IO scope. Failed or erroring requests are ignored.
 */
package com.galdalio.clash.fragment

import android.text.TextUtils

import com.galdalio.clash.act.NewMainActivity
import com.galdalio.clash.entity.ClashNodebBean
import com.galdalio.clash.listener.AsyncCallBackListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Response

class NodesCallback(private val fragment: NewAccFragment) : AsyncCallBackListener {
    override fun suc(data: Any?) {
        fragment.proList = data as MutableList<ClashNodebBean>
        if (!fragment.proList.isNullOrEmpty()) {
            val nodeName = fragment.proList!![0].name
            if (!TextUtils.isEmpty(nodeName)) {
                fragment.launch(Dispatchers.IO) {
                    NewMainActivity.clashManager?.patchSelector("GLOBAL", nodeName!!)
                }
            }
        }
    }

    override fun faild(response: Response) {

    }

    override fun err(msg: String, exception: Exception?) {

    }

}
