/*
 * Mutable holder that groups an untyped payload with a density, a layout direction, a font
 * resolver, a text style and a flags word; it has no behavior of its own.
 */
package app.layout;

import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

public final class TextStyleState {
    public Object payload;
    public Density density;
    public LayoutDirection layoutDirection;
    public FontFamily.Resolver fontFamilyResolver;
    public TextStyle textStyle;
    public long flags;
}
