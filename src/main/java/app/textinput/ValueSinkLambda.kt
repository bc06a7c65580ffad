/*
 * Six shared instances each accept one value and only cast it to the type their variant expects:
 * Matrix for 0 and 1, List for 2 and 4, ImeAction otherwise.
 */
package app.textinput

import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.text.input.ImeAction

class ValueSinkLambda private constructor(private val variant: Int) : Function1<Any?, Unit> {
    companion object {
        val matrixHandler0 = ValueSinkLambda(0)
        val matrixHandler1 = ValueSinkLambda(1)
        val listHandler2 = ValueSinkLambda(2)
        val imeHandler3 = ValueSinkLambda(3)
        val listHandler4 = ValueSinkLambda(4)
        val imeHandler5 = ValueSinkLambda(5)
    }

    /**
     * A null or mismatched value throws at the cast; a matching value leads to nothing further.
     */
    override fun invoke(value: Any?) {
        when (variant) {
            0, 1 -> value as androidx.compose.ui.graphics.Matrix
            2, 4 -> value as List<*>
            else -> value as ImeAction
        }
    }
}
