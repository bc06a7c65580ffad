/*
 * Launches an activity result contract and suspends until its result arrives, taking a fresh key
 * from the activity's shared counter and handing registration to RegisterActivityResultLambda in
 * activity mode (kind 0).
 */
package app.ui.handler

import androidx.activity.result.contract.ActivityResultContract

import com.galdalio.clash.act.MainActivity
import com.galdalio.clash.util.ActivityResultLifecycle

class ActivityResultLaunchCoroutine(private val mainActivity: MainActivity, private val contract: ActivityResultContract<Any?, Any?>, private val input: Any?) {
    suspend operator fun invoke(): Any? {
        // Reading and then incrementing the shared counter gives each call its own key.
        val key = mainActivity.nextRequestKey.getAndIncrement().toString()
        return ActivityResultLifecycle().use { lifecycle, onLaunched ->
            RegisterActivityResultLambda(
                0,
                mainActivity,
                key,
                contract,
                input
            )(lifecycle, onLaunched)
        }
    }

}
