// The Compose savers and helpers used here are internal to the library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.textinput

import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.text.AnnotatedStringSaver
import androidx.compose.ui.text.Saver
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.save
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Turns a TextFieldValue into a savable list: the saved annotated text first, then the saved
 * selection range, in the same order that TextFieldValueRestorer reads them.
 */
class TextFieldValueSaver : Function2<SaverScope, TextFieldValue, Any?> {
    companion object {
        val instance = TextFieldValueSaver()
    }

    /**
     * The order matters: swapping the two entries would make restoring hand each saved form to the
     * wrong saver.
     */
    override fun invoke(scope: SaverScope, value: TextFieldValue): Any? = arrayListOf(
        save(value.annotatedString, AnnotatedStringSaver, scope),
        save(value.selection, TextRange.Saver, scope)
    )
}
