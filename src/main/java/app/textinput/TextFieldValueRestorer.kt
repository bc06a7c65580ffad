// The Compose savers and helpers used here are internal to the library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.textinput

import androidx.compose.ui.text.AnnotatedStringSaver
import androidx.compose.ui.text.Saver
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.restore
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Rebuilds a TextFieldValue from the two-element list that TextFieldValueSaver writes, with the
 * text at index 0 and the selection at index 1.
 */
class TextFieldValueRestorer : Function1<Any?, TextFieldValue> {
    companion object {
        val instance = TextFieldValueRestorer()
    }

    /**
     * The input must be that list; any other shape fails at the cast, at the indexing or at the
     * non-null assertions.
     */
    override fun invoke(stored: Any?): TextFieldValue {
        val list = stored as List<Any>

        return TextFieldValue(
            annotatedString = restore(list[0], AnnotatedStringSaver)!!,
            selection = restore(list[1], TextRange.Saver)!!
        )
    }
}
