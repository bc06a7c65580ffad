/*
 * Wraps a function that takes a nullable value as a LiveData Observer and forwards every value to
 * it. Its equality and hashCode follow the wrapped function.
 */
package app.ui.handler

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ObserverAdapter<T : Any>(private val function: (T?) -> Unit) : Observer<T?>, FunctionAdapter {
    override fun onChanged(value: T?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function
    /**
     * Two adapters around the same function instance are therefore equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
