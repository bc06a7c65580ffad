/*
 * Deletes every profile that the shared profile binder's queryAll returns, one at a time; when
 * that binder is null it only logs and returns.
 */
package app.home

import com.pelvarel.vpn.common.log.Log
import com.galdalio.clash.act.UIMainActivity

suspend fun cleanProfiles() {
    val profileBinder = UIMainActivity.profileBinder

    if (profileBinder == null) {
        Log.d("profileBinder is null")
        return
    }

    profileBinder.queryAll().forEach { profile ->
        Log.d("cleanProfile go delete name==>${profile.name}, uuid==>${profile.uuid}")
        val uuid = profile.uuid
        profileBinder.delete(uuid)
    }
}
