package com.galdalio.clash.act

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.ui.handler.LossPreventionClickListener
import app.ui.handler.SaveScreenshotTask
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import kotlinx.coroutines.coroutineScope

/**
 * Loss prevention: an image with the ways to find the app again, and a button that saves it to
 * the gallery.
 */
class LossPreventionActivity : BaseActivity() {

    var iv_lossper: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loss_prevention)
        supportActionBar?.hide()

        iv_lossper = findViewById(R.id.iv_lossper)
        findViewById<View>(R.id.aiBack).setOnClickListener(LossPreventionClickListener(this, 0))
        findViewById<View>(R.id.tv_save_image).setOnClickListener(LossPreventionClickListener(this, 1))
    }

    /** Writes the image of iv_lossper into the media store as a PNG. */
    suspend fun saveImage() {
        coroutineScope { SaveScreenshotTask(this@LossPreventionActivity)(this) }
    }
}
