/*
 * Wraps the platform's masked text and swaps its bullet character for a larger dot as each
 * character is read, leaving every other character as it is.
 */
package com.galdalio.clash.view

import android.text.method.PasswordTransformationMethod
import android.view.View

/** Hides a password with big dots (U+25CF) instead of the platform's small ones. */
class PasswordTransformationMethodBigDot : PasswordTransformationMethod() {

    override fun getTransformation(source: CharSequence, view: View): CharSequence =
        BigDotSequence(super.getTransformation(source, view))

    private class BigDotSequence(private val masked: CharSequence) : CharSequence {
        override val length: Int
            get() = masked.length

        override fun get(index: Int): Char {
            val c = masked[index]
            // Only the platform bullet is swapped, so any character the platform leaves unmasked
            // passes through.
            return if (c == '\u2022') '\u25CF' else c
        }

        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence =
            BigDotSequence(masked.subSequence(startIndex, endIndex))

        // Built from get, so the string form holds the big dots too.
        override fun toString(): String {
            val out = StringBuilder(length)
            for (i in 0 until length) out.append(get(i))
            return out.toString()
        }
    }
}
