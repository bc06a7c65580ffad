package app.ui.handler

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.lazy.grid.LazyGridItemInfo
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.error
import app.util.ComposeInspector
import com.google.android.gms.wallet.button.PayButton
import com.galdalio.clash.act.SplashActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

// The id selects which of the shared behaviours this instance performs.
class MultiActionLambda(
    private val obj: Any,
    private val isFocusedAtStart: Boolean,
    private val id: Int,
) : (Any) -> Any {

    /**
     * Takes the flag first. The stored fields end up the same as with the primary constructor.
     */
    constructor(isFocusedAtStart: Boolean, obj: Any, id: Int) : this(obj, isFocusedAtStart, id)

    /**
     * The casts of p1 and obj must match the id, or a ClassCastException is thrown.
     */
    override fun invoke(p1: Any): Any {
        when (id) {
            0 -> {
                MainScope().launch {
                    splashRegisterCoroutine(p1 as Boolean, obj as SplashActivity, isFocusedAtStart)
                }
                return Unit
            }
            1 -> {
                val drawScope = p1 as GraphicsLayerScope
                val state = obj as PullRefreshState
                // Offsets the indicator by its own height, so it stays hidden until pulled. For
                // example, position 0 and height 40 give translationY -40.
                drawScope.translationY = state.position - drawScope.size.height
                // The flag turns scaling on. The scale is frozen while refreshing, so it does not
                // shrink mid-refresh.
                if (isFocusedAtStart && !state.refreshing) {
                    // Pull progress goes through the easing and is clamped to 0..1. At half the
                    // threshold it is the eased value of 0.5.
                    val scale = LinearOutSlowInEasing.transform(state.position / state.threshold)
                        .coerceIn(0f, 1f)
                    drawScope.scaleX = scale
                    drawScope.scaleY = scale
                }
                return Unit
            }
            2 -> {
                val key = p1 as SemanticsPropertyReceiver
                // The error text is attached only when the flag is set. Otherwise the semantics
                // are left untouched.
                if (isFocusedAtStart) {
                    key.error(obj as String)
                    return Unit
                }
                return Unit
            }
            3 -> {
                val buttonConfig = p1 as PayButton
                // A disabled button is drawn at half alpha and loses its listener, so taps do
                // nothing.
                buttonConfig.alpha = if (isFocusedAtStart) 1f else 0.5f
                buttonConfig.isEnabled = isFocusedAtStart
                if (isFocusedAtStart) {
                    buttonConfig.setOnClickListener(
                        FunctionClickListener(
                            obj as () -> Unit,
                            5,
                        )
                    )
                } else {
                    buttonConfig.setOnClickListener(null)
                }
                return Unit
            }
            4 -> {
                val inspector = p1 as InspectorInfo
                inspector.name = "focusableInNonTouchMode"
                ComposeInspector.addProperty(isFocusedAtStart, inspector.properties, "enabled", inspector)
                    .set("interactionSource", obj as MutableInteractionSource)
                return Unit
            }
            else -> {
                // Returns row when the flag is set and column otherwise. An index outside the list
                // throws.
                val index = (p1 as Number).toInt()
                val listItemKey = (obj as List<*>)[index] as LazyGridItemInfo
                if (isFocusedAtStart) return listItemKey.row
                return listItemKey.column
            }
        }
    }
}
