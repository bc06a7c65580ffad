/*
 * Measures nothing: the children passed in are ignored, and the layout claims the largest width
 * and height the constraints allow. The result is built with the shared EMPTY_LAYOUT content, so
 * no placeables are created on any pass. Intrinsic sizes come from the shared default routines,
 * with this policy passed in, and one stateless instance is exposed as INSTANCE.
 */
package app.layout;

import androidx.compose.ui.layout.IntrinsicMeasurable;
import androidx.compose.ui.layout.IntrinsicMeasureScope;
import androidx.compose.ui.layout.Measurable;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.layout.MeasureResult;
import androidx.compose.ui.layout.MeasureScope;
import androidx.compose.ui.unit.Constraints;

import java.util.List;

public final class EmptyMeasurePolicy implements MeasurePolicy {
    public static final EmptyMeasurePolicy INSTANCE = new EmptyMeasurePolicy();
    public static final EmptyContent EMPTY_LAYOUT = EmptyContent.INSTANCE;

    public final int maxIntrinsicHeight(IntrinsicMeasureScope intrinsicMeasureScope, List<? extends IntrinsicMeasurable> measurables, int width) {
        return intrinsics.IntrinsicDefaults.maxIntrinsicHeight(this, intrinsicMeasureScope, measurables, width);
    }

    public final int maxIntrinsicWidth(IntrinsicMeasureScope intrinsicMeasureScope, List<? extends IntrinsicMeasurable> measurables, int height) {
        return intrinsics.IntrinsicDefaults.maxIntrinsicWidth(this, intrinsicMeasureScope, measurables, height);
    }

    public final MeasureResult measure_3p2s80s(MeasureScope measureScope, List<? extends Measurable> measurables, long constraints) {
        // Example: with a maximum width of 300 and a maximum height of 200, the result is 300 by
        // 200 whatever the measurables list holds, including when it is empty.
        return MeasureScope.q(measureScope, Constraints.getMaxWidth_impl(constraints), Constraints.getMaxHeight_impl(constraints), null, EMPTY_LAYOUT, 4, null);
    }

    public final int minIntrinsicHeight(IntrinsicMeasureScope intrinsicMeasureScope, List<? extends IntrinsicMeasurable> measurables, int width) {
        return intrinsics.IntrinsicDefaults.minIntrinsicHeight(this, intrinsicMeasureScope, measurables, width);
    }

    public final int minIntrinsicWidth(IntrinsicMeasureScope intrinsicMeasureScope, List<? extends IntrinsicMeasurable> measurables, int height) {
        return intrinsics.IntrinsicDefaults.minIntrinsicWidth(this, intrinsicMeasureScope, measurables, height);
    }

}
