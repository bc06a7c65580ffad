package app.ui.handler

import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.material.BackdropScaffoldState
import androidx.compose.material.BackdropValue
import androidx.compose.material.BottomSheetState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MovableContentStateReference
import androidx.compose.runtime.SlotReader
import androidx.compose.runtime.changelist.ChangeList
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.DialogProperties
import com.galdalio.clash.act.SplashHelper
import com.galdalio.clash.listener.AsyncCallback

/**
 * One lambda whose behaviour is chosen by type; the four slots hold type-specific values that
 * invoke casts back. A slot holding the wrong type throws ClassCastException.
 */
class MultiActionLambda2(
    private val type: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
) : () -> Any? {

    /**
     * Type 0 stores callback, function, nextCallback, helper, in that slot order, which differs
     * from the parameter order.
     */
    constructor(
        callback: SplashHostCallback,
        helper: SplashHelper,
        function: (Any?) -> Unit,
        nextCallback: SplashHostCallback,
    ) : this(0, callback, function, nextCallback, helper)

    /**
     * Type 1 stores confirmStateChange first, so the slots match the casts in branch 1, not these
     * parameters.
     */
    constructor(
        value: BackdropValue,
        spec: AnimationSpec<Float>,
        confirmStateChange: (BackdropValue) -> Boolean,
        state: SnackbarHostState,
    ) : this(1, confirmStateChange, value, spec, state)

    constructor(
        value: BottomSheetValue,
        density: Density,
        spec: AnimationSpec<Float>,
        confirmValueChange: (BottomSheetValue) -> Boolean,
    ) : this(2, confirmValueChange, value, density, spec)

    /**
     * Returns the built state object for types 1 and 2, and Unit for every other type.
     */
    override fun invoke(): Any? {
        when (type) {
            0 -> {
                val helper = fourth as SplashHelper
                val function = second as (Any?) -> Unit
                // The callback carries the success and failure messages plus a HostResultCallback
                // given 2, then goes to the function in the first slot.
                val callback: AsyncCallback = helper.createCallback(
                    "getHostByAWS method success",
                    "getHostByAWS method failed",
                    function,
                    SplashHost.HostResultCallback(
                        third as SplashHostCallback,
                        helper,
                        function,
                        2,
                    ),
                )
                (first as (Any?) -> Unit).invoke(callback)
            }

            1 -> return BackdropScaffoldState(
                second as BackdropValue,
                third as AnimationSpec<Float>,
                first as (BackdropValue) -> Boolean,
                fourth as SnackbarHostState,
            )

            2 -> return BottomSheetState(
                second as BottomSheetValue,
                third as Density,
                fourth as AnimationSpec<Float>,
                first as (BottomSheetValue) -> Boolean,
            )

            3 -> (first as DialogHost.DialogContent).show(
                second as () -> Unit,
                third as DialogProperties,
                fourth as LayoutDirection,
            )

            4 -> (first as MeasureHost.MeasurableList).show(
                second as () -> Unit,
                third as String,
                fourth as LayoutDirection,
            )

            5 -> (first as StringHost.StringLoader).show(
                second as () -> Unit,
                third as String,
                fourth as LayoutDirection,
            )

            // Swaps in the given change list and reader and clears n and v, then restores each in
            // nested finally blocks, so a throw from m cannot leave the composer holding the
            // swapped values.
            6 -> {
                val composerImpl = first as ComposerImpl
                val slotWriter = composerImpl.N
                val changeList = second as ChangeList
                val slotReader = third as SlotReader
                val movableContentStateReference = fourth as MovableContentStateReference
                val oldChangeList = slotWriter.changeList
                try {
                    slotWriter.changeList = changeList
                    val old = composerImpl.reader
                    val oldArray = composerImpl.n
                    val oldMap = composerImpl.v
                    composerImpl.n = null
                    composerImpl.v = null
                    try {
                        composerImpl.reader = slotReader
                        val writer = composerImpl.N
                        val implicitRootStart = writer.implicitRootStart
                        try {
                            // The flag is off only for this call and is put back afterwards.
                            writer.implicitRootStart = false
                            composerImpl.m(
                                movableContentStateReference.content,
                                movableContentStateReference.locals,
                                movableContentStateReference.parameter,
                                true,
                            )
                        } finally {
                            writer.implicitRootStart = implicitRootStart
                        }
                    } finally {
                        composerImpl.reader = old
                        composerImpl.n = oldArray
                        composerImpl.v = oldMap
                    }
                } finally {
                    slotWriter.changeList = oldChangeList
                }
            }

            else -> {
                (first as View).apply {
                    // Any type outside 0 to 6 detaches the three listeners held in slots two to
                    // four from the view.
                    viewTreeObserver.removeOnScrollChangedListener(second as ViewTreeObserver.OnScrollChangedListener)
                    removeOnLayoutChangeListener(third as View.OnLayoutChangeListener)
                    removeOnAttachStateChangeListener(fourth as View.OnAttachStateChangeListener)
                }
            }
        }
        return Unit
    }
}
