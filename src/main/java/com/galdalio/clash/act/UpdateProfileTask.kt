package com.galdalio.clash.act

import android.text.TextUtils

import com.pelvarel.vpn.common.log.Log
import com.pelvarel.vpn.service.model.Profile
import com.tencent.mmkv.MMKV
import com.galdalio.clash.conf.Conf

import app.ui.handler.FetchStatusLogger

class UpdateProfileTask(private val activity: ChangeNodeTzActivity, private val isDelete: Boolean) {

    suspend fun run() {

        val _profileBinder = UIMainActivity.profileBinder ?: return
        var pro: Profile? = null
        Log.d("queryAll().size ==>${_profileBinder.queryAll().size}")

        _profileBinder.queryAll().let {
            for (it_pf: Profile in it) {
                var confName = Conf.getClashConfName(activity.applicationContext)

                Log.d(" it_pf.name ==>${it_pf.name}, confName==>${confName}")
                if (confName == it_pf.name) {
                    pro = it_pf
                }

            }
            if (pro == null) {
                for (it_pf: Profile in _profileBinder.queryAll()) {
                    pro = it_pf

                }

            }

        }
        if (pro == null) {
            return
        }
        pro?.let {
            activity.uuid = pro.uuid
            Log.d("ChangeNode22 uuid==>${pro.uuid}")
            if (isDelete) {
                Log.d("gogogogogo isDelete")
                MMKV.defaultMMKV().removeValueForKey("NODE_All_ITEM_NAME_KEY")
                Log.d("gogogogogo end")

                return
            }
            Log.d("gogogogogo update")
            _profileBinder.setActive(pro)
            Log.d("updateProfile pro.source==>${pro.source}, url==>${activity.nowSubUrl}")
            if (TextUtils.isEmpty(pro.source)) {
                _profileBinder.patch(pro.uuid, pro.name, activity.nowSubUrl, 1800 * 1000)
                Log.d("updateProfile patch new 1")
                _profileBinder.commit(pro.uuid, FetchStatusLogger(3))
            } else {
                if (pro.source != activity.nowSubUrl) {
                    Log.d("updateProfile patch")
                    _profileBinder.patch(pro.uuid, pro.name, activity.nowSubUrl, 1800 * 1000)

                    Log.d("updateProfile patch 1")
                    _profileBinder.commit(pro.uuid, FetchStatusLogger(2))

                    Log.d("updateProfile patch 2")
                }
            }
            Log.d("updateProfile go update")
            _profileBinder.update(pro.uuid)
            Log.d("gogogogogo end")
        }
    }
}
