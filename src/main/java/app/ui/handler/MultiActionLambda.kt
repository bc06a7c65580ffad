package app.ui.handler

import com.galdalio.clash.act.SplashActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

// The id selects which of the shared behaviours this instance performs.
class MultiActionLambda(
    private val target: Any,
    private val isGoCheck: Boolean,
    private val id: Int,
) : (Any) -> Unit {

    /**
     * Takes the flag first. The stored fields end up the same as with the primary constructor.
     */
    constructor(isGoCheck: Boolean, target: Any, id: Int) : this(target, isGoCheck, id)

    /**
     * The casts of fetched and target must match the id, or a ClassCastException is thrown.
     */
    override fun invoke(fetched: Any): Unit {
        when (id) {
            0 -> {
                MainScope().launch {
                    splashRegisterCoroutine(fetched as Boolean, target as SplashActivity, isGoCheck)
                }
                return Unit
            }
        }
    }
}
