package com.galdalio.clash.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * A lifecycle of its own for one activity-result registration: created while [use] runs, started
 * when the block calls `start` (just before launching), destroyed when the block ends, which
 * unregisters the launcher.
 */
class ActivityResultLifecycle : LifecycleOwner {
    private val registry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = registry

    suspend fun <T> use(block: suspend (lifecycle: ActivityResultLifecycle, start: () -> Unit) -> T): T {
        return try {
            registry.currentState = Lifecycle.State.CREATED
            block(this) { registry.currentState = Lifecycle.State.RESUMED }
        } finally {
            withContext(NonCancellable) {
                registry.currentState = Lifecycle.State.DESTROYED
            }
        }
    }
}
