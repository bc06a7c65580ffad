/*
 * Wraps a callback as a no-argument function that passes false when type is 0 and
 * NodeCoordinator.D for any other type.
 */
package app.ui.handler

import androidx.compose.ui.node.NodeCoordinator

class InvokeCallbackLambda(
    private val type: Int,
    private val callback: (Any?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        when (type) {
            0 -> callback(false)

            else -> callback(NodeCoordinator.D)
        }
    }
}
