/*
 * Supplies a motion duration scale fixed at 1, so animations run at their unscaled length, and one
 * stateless instance is shared. The coroutine context operations go to the interface's default
 * implementations, and the context key comes from MotionKeyProvider.
 */
package app.layout;

import androidx.compose.ui.MotionDurationScale;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class UnitMotionDurationScale implements MotionDurationScale {
    public static final UnitMotionDurationScale INSTANCE = new UnitMotionDurationScale();

    public final Object fold(Object initial, Function2 operation) {
        return MotionDurationScale.DefaultImpls.fold(this, initial, operation);
    }

    public final CoroutineContext.Element get(CoroutineContext.Key key) {
        return MotionDurationScale.DefaultImpls.get(this, key);
    }

    public final CoroutineContext.Key getKey() {
        return motion.MotionKeyProvider.keyOf(this);
    }

    /**
     * A factor of 1 leaves every duration unchanged; a 300 ms animation still takes 300 ms.
     */
    public final float getScaleFactor() {
        return 1.0f;
    }

    public final CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return MotionDurationScale.DefaultImpls.minusKey(this, key);
    }

    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        return MotionDurationScale.DefaultImpls.plus(this, coroutineContext);
    }

}
