/*
 * Turns a one-shot activity result into a suspending call. It registers the contract under the key
 * on the host's activity result registry, tied to the given lifecycle. It then launches the
 * request and resumes the coroutine with the result the callback delivers.
 */
package app.ui.handler

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment

import com.galdalio.clash.util.ActivityResultLifecycle

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class RegisterActivityResultLambda(private val kind: Int, private val host: Any, private val key: String, private val contract: ActivityResultContract<Any?, Any?>, private val input: Any?) {
  
  // kind 0: host is an activity; otherwise host is a fragment
  suspend operator fun invoke(lifecycle: ActivityResultLifecycle, onLaunched: () -> Unit): Any? = suspendCoroutine{ continuation ->
        if (kind ==0) {
            val activity = host as ComponentActivity
            val launcher = activity.activityResultRegistry.register(key, lifecycle, contract) {
                // The contract's parsed output becomes the return value of invoke.
                continuation.resume(it)
            }
            // onLaunched is called after registration and before launch.
            onLaunched()
            launcher.launch(input)
        } else {
            val fragment = host as Fragment
            // With no attached activity, the safe calls skip both register and launch, so no
            // result callback is set up.
            val launcher = fragment.activity?.activityResultRegistry?.register(key, lifecycle, contract) {
                continuation.resume(it)
            }
            onLaunched()
            launcher?.launch(input)
        }
    }
}
