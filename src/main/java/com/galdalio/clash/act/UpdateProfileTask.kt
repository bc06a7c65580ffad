/*
 * Picks the app's profile and stores its uuid on ChangeNodeTzActivity. With isDelete set, it only
 * clears the saved node names. Otherwise it activates the profile, points its source at nowSubUrl
 * when the source is empty or different, commits, and asks the manager to update it. It returns
 * early when there is no profile manager or no profile.
 */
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
        var pro: Profile? = null
        Log.d("queryAll().size ==>${profileBinder.queryAll().size}")

        profileBinder.queryAll().let {
            for (item: Profile in it) {
                // When several profiles carry the configured name, the last one wins.
                var confName = Conf.getClashConfName(activity.applicationContext)

                Log.d(" it_pf.name ==>${item.name}, confName==>${confName}")
                if (confName == item.name) {
                    pro = item
                }

            }
            // This is the fallback: the loop leaves pro on the last element. With profiles A, B
            // and C and none named right, C is picked.
            if (pro == null) {
                for (item: Profile in profileBinder.queryAll()) {
                    pro = item

                }

            }

        }
        if (pro == null) {
            return
        }
        pro?.let {
            // The uuid is set before the isDelete branch, so both paths store it.
            activity.uuid = pro.uuid
            Log.d("ChangeNode22 uuid==>${pro.uuid}")
            if (isDelete) {
                Log.d("gogogogogo isDelete")
                // The delete path clears only this key and returns without activating, patching or
                // updating.
                MMKV.defaultMMKV().removeValueForKey("NODE_All_ITEM_NAME_KEY")
                Log.d("gogogogogo end")

                return
            }
            Log.d("gogogogogo update")
            profileBinder.setActive(pro)
            Log.d("updateProfile pro.source==>${pro.source}, url==>${activity.nowSubUrl}")
            // An empty source always gets the URL. A different source is replaced, and an equal
            // one skips patch and commit. 1800 * 1000 is 1,800,000, the same value setSub2 passes.
            if (TextUtils.isEmpty(pro.source)) {
                profileBinder.patch(pro.uuid, pro.name, activity.nowSubUrl, 1800 * 1000)
                Log.d("updateProfile patch new 1")
                profileBinder.commit(pro.uuid, FetchStatusLogger(3))
            } else {
                if (pro.source != activity.nowSubUrl) {
                    Log.d("updateProfile patch")
                    profileBinder.patch(pro.uuid, pro.name, activity.nowSubUrl, 1800 * 1000)

                    Log.d("updateProfile patch 1")
                    profileBinder.commit(pro.uuid, FetchStatusLogger(2))

                    Log.d("updateProfile patch 2")
                }
            }
            Log.d("updateProfile go update")
            // The update runs both after a patch and when the source was already current.
            profileBinder.update(pro.uuid)
            Log.d("gogogogogo end")
        }
    }
}
