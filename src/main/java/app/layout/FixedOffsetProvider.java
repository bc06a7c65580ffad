/*
 * Wraps one packed offset value fixed at construction and returns it unchanged from every provide
 * call.
 */
package app.layout;

import androidx.compose.foundation.text.selection.OffsetProvider;

public final class FixedOffsetProvider implements OffsetProvider {
    public final long offset;

    public FixedOffsetProvider(long offset) {
        this.offset = offset;
    }

    public final long provide_F1C5BW0() {
        return offset;
    }
}
