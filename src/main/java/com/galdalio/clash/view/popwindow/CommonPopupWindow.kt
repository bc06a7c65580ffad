package com.galdalio.clash.view.popwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A popup built from the layout [layoutRes]; subclasses find their views in [contentView].
 * [showBashOfAnchor] places it against a view as a [LayoutGravity] says.
 */
open class CommonPopupWindow(
    context: Context,
    layoutRes: Int,
    width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
) {
    val contentView: View = LayoutInflater.from(context).inflate(layoutRes, null, false)
    val popupWindow: PopupWindow = PopupWindow(contentView, width, height, true)

    init {
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    }

    /** Shows the popup against [anchor] as [layoutGravity] says, moved by [xmerge], [ymerge]. */
    fun showBashOfAnchor(anchor: View, layoutGravity: LayoutGravity, xmerge: Int, ymerge: Int) {
        val offset = layoutGravity.getOffset(anchor, popupWindow)
        popupWindow.showAsDropDown(anchor, offset[0] + xmerge, offset[1] + ymerge)
    }

    /**
     * Where the popup goes relative to the anchor: a sum of one horizontal flag (ALIGN_LEFT,
     * ALIGN_RIGHT, TO_LEFT, TO_RIGHT, CENTER_HORI) and one vertical flag (ALIGN_ABOVE,
     * ALIGN_BOTTOM, TO_ABOVE, TO_BOTTOM, CENTER_VERT); 129 = ALIGN_LEFT + TO_BOTTOM, below the
     * anchor with the left edges lined up.
     */
    class LayoutGravity(var layoutGravity: Int) {

        /** The offset from the anchor's bottom-left corner (where showAsDropDown puts it). */
        fun getOffset(anchor: View, window: PopupWindow): IntArray {
            val anchorWidth = anchor.width
            val anchorHeight = anchor.height
            val view = window.contentView
            val winWidth = if (window.width > 0) window.width else view.measuredWidth
            val winHeight = if (window.height > 0) window.height else view.measuredHeight
            var x = 0
            var y = 0
            when (layoutGravity and 0x55 or (layoutGravity and CENTER_HORI)) {
                ALIGN_LEFT -> x = 0
                ALIGN_RIGHT -> x = anchorWidth - winWidth
                TO_LEFT -> x = -winWidth
                TO_RIGHT -> x = anchorWidth
                CENTER_HORI -> x = (anchorWidth - winWidth) / 2
            }
            when (layoutGravity and 0xAA or (layoutGravity and CENTER_VERT)) {
                ALIGN_ABOVE -> y = -anchorHeight
                ALIGN_BOTTOM -> y = -winHeight
                TO_ABOVE -> y = -anchorHeight - winHeight
                TO_BOTTOM -> y = 0
                CENTER_VERT -> y = (anchorHeight - winHeight) / 2 - anchorHeight
            }
            return intArrayOf(x, y)
        }

        companion object {
            const val ALIGN_LEFT = 0x1
            const val ALIGN_ABOVE = 0x2
            const val ALIGN_RIGHT = 0x4
            const val ALIGN_BOTTOM = 0x8
            const val TO_LEFT = 0x10
            const val TO_ABOVE = 0x20
            const val TO_RIGHT = 0x40
            const val TO_BOTTOM = 0x80
            const val CENTER_HORI = 0x100
            const val CENTER_VERT = 0x200
        }
    }
}
