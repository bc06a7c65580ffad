package app.ui.handler

import com.galdalio.clash.act.SplashActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

// The id selects which of the shared behaviours this instance performs.
class MultiActionLambda(
    private val obj: Any,
    private val isFocusedAtStart: Boolean,
    private val id: Int,
) : (Any) -> Unit {

    /**
     * Takes the flag first. The stored fields end up the same as with the primary constructor.
     */
    constructor(isFocusedAtStart: Boolean, obj: Any, id: Int) : this(obj, isFocusedAtStart, id)

    /**
     * The casts of p1 and obj must match the id, or a ClassCastException is thrown.
     */
    override fun invoke(p1: Any): Unit {
        when (id) {
            0 -> {
                MainScope().launch {
                    splashRegisterCoroutine(p1 as Boolean, obj as SplashActivity, isFocusedAtStart)
                }
                return Unit
            }
        }
    }
}
