/*
 * Lays out children by measuring each one against the incoming constraints and sizing the parent
 * to the constraints' maximum width and height. It holds no state, so one shared instance serves
 * every caller. The measure pass fills a list of placeables and hands it to the result wrapped in
 * a MeasurableList. The four intrinsic queries go to shared default routines that take this policy
 * as an argument.
 */
package app.layout;

import androidx.compose.ui.layout.IntrinsicMeasurable;
import androidx.compose.ui.layout.IntrinsicMeasureScope;
import androidx.compose.ui.layout.Measurable;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.layout.MeasureResult;
import androidx.compose.ui.layout.MeasureScope;
import androidx.compose.ui.unit.Constraints;

import java.util.ArrayList;
import java.util.List;

public final class ChildMeasurePolicy implements MeasurePolicy {
    public static final ChildMeasurePolicy INSTANCE = new ChildMeasurePolicy();

    public final int maxIntrinsicHeight(IntrinsicMeasureScope intrinsicMeasureScope, List<? extends IntrinsicMeasurable> measurables, int width) {
        return intrinsics.IntrinsicDefaults.maxIntrinsicHeight(this, intrinsicMeasureScope, measurables, width);
    }

    public final int maxIntrinsicWidth(IntrinsicMeasureScope intrinsicMeasureScope, List<? extends IntrinsicMeasurable> measurables, int height) {
        return intrinsics.IntrinsicDefaults.maxIntrinsicWidth(this, intrinsicMeasureScope, measurables, height);
    }

    public final MeasureResult measure_3p2s80s(MeasureScope measureScope, List<? extends Measurable> measurables, long constraints) {
        ArrayList placeables = new ArrayList(measurables.size());
        // The loop has no step of its own: measureInto measures child i into placeables, and its
        // return value becomes the next index. It must return a value greater than i for the loop
        // to end.
        for (int i = 0; i < measurables.size(); i = util.LayoutUtils.measureInto((Measurable) measurables.get(i), constraints, placeables, i, 1)) {
        }
        // Whatever sizes the children report, the parent claims the full maximum of the
        // constraints.
        return MeasureScope.q(measureScope, Constraints.getMaxWidth_impl(constraints), Constraints.getMaxHeight_impl(constraints), null, new MeasurableList(placeables), 4, null);
    }

    public final int minIntrinsicHeight(IntrinsicMeasureScope intrinsicMeasureScope, List<? extends IntrinsicMeasurable> measurables, int width) {
        return intrinsics.IntrinsicDefaults.minIntrinsicHeight(this, intrinsicMeasureScope, measurables, width);
    }

    public final int minIntrinsicWidth(IntrinsicMeasureScope intrinsicMeasureScope, List<? extends IntrinsicMeasurable> measurables, int height) {
        return intrinsics.IntrinsicDefaults.minIntrinsicWidth(this, intrinsicMeasureScope, measurables, height);
    }

}
