/*
 * Switches the connected tunnel to global mode and then selects the proxy named in the shared
 * reference inside the GLOBAL group.
 */
package app.actions

import com.pelvarel.vpn.common.log.Log
import com.pelvarel.vpn.core.Clash
import com.pelvarel.vpn.core.model.TunnelState
import com.galdalio.clash.act.UIMainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

class GlobalModeLambda(
    private val nameRef: Ref.ObjectRef<String>,
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        // With no connected binder it returns at once and changes nothing.
        val binder = UIMainActivity.clashBinder ?: return
        binder.patchOverride(
            Clash.OverrideSlot.Session,
            binder.queryOverride(Clash.OverrideSlot.Session).apply { mode = TunnelState.Mode.Global },
        )
        delay(3000)
        // Polls four times, one second apart, so the wait is at most about 7 s. After the last
        // miss it still calls patchSelector.
        for (i in 0..3) {
            val groups = binder.queryProxyGroupNames(false)
            if (groups.isNotEmpty() && groups[0] == "GLOBAL") { Log.d("repeat end"); break }
            Log.d("repeat agent")
            delay(1000)
        }
        // The reference is read only now, after the waits, so the caller's latest value is used.
        binder.patchSelector("GLOBAL", nameRef.element)
    }
}
