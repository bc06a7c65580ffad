package app.ui.handler

import com.pelvarel.vpn.common.log.Log
import com.galdalio.clash.act.NewMainActivity

/**
 * Deletes every stored profile by uuid. With no binder it only logs and returns.
 */
suspend fun ProfileCleaner() {
    val profileBinder = NewMainActivity.profileBinder
    if (profileBinder == null) {
        Log.d("profileBinder is null")
        return
    }
    val cur = profileBinder.queryAll()
    for (data in cur) {
        Log.d("cleanProfile go delete name==>" + data.name + ", uuid==>" + data.uuid)
        profileBinder.delete(data.uuid)
    }
}
