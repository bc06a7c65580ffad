/*
 * Waits in a coroutine for one activity result: execute registers the contract with the activity's
 * result registry under a new key and a lifecycle from ActivityResultLifecycle, calls start,
 * launches the input, then resumes with the callback's value.
 */
package app.home

import androidx.activity.result.contract.ActivityResultContract
import com.galdalio.clash.fragment.home.HomeFragment
import com.galdalio.clash.util.ActivityResultLifecycle
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ActivityResultRunner(
    private val fragment: HomeFragment,
    private val contract: ActivityResultContract<Any?, Any?>,
    private val input: Any?
) {
    suspend fun execute(): Any? {
        // getAndIncrement on the fragment's shared counter gives each call its own key, so two
        // requests from one fragment do not share a registry entry.
        val requestId = fragment.counter.getAndIncrement().toString()
        return ActivityResultLifecycle().use { lifecycle, start ->
            // Registers the contract under requestId and waits for its result
            suspendCoroutine { continuation ->
                fragment.requireActivity().activityResultRegistry
                    .register(requestId, lifecycle, contract) { continuation.resume(it) }
                    .apply { start() }
                    .launch(input)
            }
        }
    }
}
