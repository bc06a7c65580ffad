package com.galdalio.clash.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * The slide-to-verify bar of the register screen: a seek bar from 0 to 100 that the user drags to
 * the end. What a finished slide means is decided by the screen's seek-bar listener.
 */
class SlidingVerification @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle,
) : AppCompatSeekBar(context, attrs, defStyleAttr) {
    init {
        max = 100
    }
}
