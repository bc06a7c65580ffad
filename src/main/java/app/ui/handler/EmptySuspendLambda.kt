/*
 * Declares a private suspending CoroutineScope extension that does nothing and returns Unit.
 */
package app.ui.handler

import kotlinx.coroutines.CoroutineScope

@Suppress("unused")
private suspend fun CoroutineScope.emptySuspendLambda() = Unit
