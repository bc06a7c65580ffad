package com.galdalio.clash.act

import android.text.TextUtils

import com.pelvarel.vpn.common.log.Log
import com.pelvarel.vpn.service.model.Profile
import com.tencent.mmkv.MMKV
import com.galdalio.clash.conf.Conf

import app.ui.handler.FetchStatusLogger

class UpdateProfileTask(private val activity: ChangeNodeTzActivity, private val isDelete: Boolean) {

    suspend fun run() {

        val profileBinder = UIMainActivity.profileBinder ?: return
        var profile: Profile? = null
        Log.d("queryAll().size ==>${profileBinder.queryAll().size}")

        profileBinder.queryAll().let {
            for (item: Profile in it) {
                var confName = Conf.getClashConfName(activity.applicationContext)

                Log.d(" it_pf.name ==>${item.name}, confName==>${confName}")
                if (confName == item.name) {
                    profile = item
                }

            }
            if (profile == null) {
                for (item: Profile in profileBinder.queryAll()) {
                    profile = item

                }

            }

        }
        if (profile == null) {
            return
        }
        profile?.let {
            activity.uuid = profile.uuid
            Log.d("ChangeNode22 uuid==>${profile.uuid}")
            if (isDelete) {
                Log.d("gogogogogo isDelete")
                MMKV.defaultMMKV().removeValueForKey("NODE_All_ITEM_NAME_KEY")
                Log.d("gogogogogo end")

                return
            }
            Log.d("gogogogogo update")
            profileBinder.setActive(profile)
            Log.d("updateProfile pro.source==>${profile.source}, url==>${activity.nowSubUrl}")
            if (TextUtils.isEmpty(profile.source)) {
                profileBinder.patch(profile.uuid, profile.name, activity.nowSubUrl, 1800 * 1000)
                Log.d("updateProfile patch new 1")
                profileBinder.commit(profile.uuid, FetchStatusLogger(3))
            } else {
                if (profile.source != activity.nowSubUrl) {
                    Log.d("updateProfile patch")
                    profileBinder.patch(profile.uuid, profile.name, activity.nowSubUrl, 1800 * 1000)

                    Log.d("updateProfile patch 1")
                    profileBinder.commit(profile.uuid, FetchStatusLogger(2))

                    Log.d("updateProfile patch 2")
                }
            }
            Log.d("updateProfile go update")
            profileBinder.update(profile.uuid)
            Log.d("gogogogogo end")
        }
    }
}
