/*
 * A loading dialog whose text can change while it shows; setMessage and setLoadingText write the
 * same view.
 */
package com.galdalio.clash.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import com.galdalio.clash.R

/** A small loading box: a spinner over a line of text. */
class RxDialogShapeLoading(context: Context?) : Dialog(context!!) {
    private val loadingText: TextView

    init {
        setContentView(R.layout.dialog_shape_loading)
        // A transparent window background, so only the layout's own shape shows instead of the
        // window's default background.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
        loadingText = findViewById(R.id.tv_loading_text)
    }

    fun setLoadingText(text: String?) {
        loadingText.text = text
    }

    fun setMessage(text: String?) = setLoadingText(text)
}
