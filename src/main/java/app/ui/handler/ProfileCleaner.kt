/*
 * Deletes every profile that the static profileBinder on NewMainActivity reports through queryAll,
 * logging each name and uuid first; if the binder is null, it logs that and returns.
 */
package app.ui.handler

import com.pelvarel.vpn.common.log.Log
import com.galdalio.clash.act.NewMainActivity

suspend fun profileCleaner() {
    val profileBinder = NewMainActivity.profileBinder
    if (profileBinder == null) {
        Log.d("profileBinder is null")
        return
    }
    val profiles = profileBinder.queryAll()
    for (profile in profiles) {
        Log.d("cleanProfile go delete name==>" + profile.name + ", uuid==>" + profile.uuid)
        profileBinder.delete(profile.uuid)
    }
}
