/*
 * Deletes every profile that the shared profile binder's queryAll returns, calling delete once per
 * uuid and logging each one. If the binder is null, it logs that and returns without deleting
 * anything.
 */
package app.setting

import com.pelvarel.vpn.common.log.Log
import com.galdalio.clash.act.UIMainActivity
import kotlinx.coroutines.CoroutineScope

/**
 * 协程：清理所有 profiles（循环 delete）
 */
suspend fun profileCleanupCoroutine(scope: CoroutineScope) = scope.run {
    val profileManager = UIMainActivity.profileBinder
    if (profileManager == null) {
        Log.d("profileBinder is null")
        return@run
    }
    val profiles = profileManager.queryAll()
    for (profile in profiles) {
        Log.d("cleanProfile go delete name==>${profile.name}, uuid==>${profile.uuid}")
        profileManager.delete(profile.uuid)
    }
}
