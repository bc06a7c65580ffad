/*
 * Checks that saving the loss-prevention screen's image inserts one row into the media store,
 * writes PNG data and shows the success toast.
 */
package com.galdalio.clash.screens

import android.content.ContentUris
import android.content.Intent
import android.provider.MediaStore
import com.galdalio.clash.Fixture
import com.galdalio.clash.R
import com.galdalio.clash.act.LossPreventionActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

class LossPreventionActivityTest : Fixture() {
    @Test
    fun savesItsImageThroughTheMediaStore() {
        val resolver = shadowOf(app.contentResolver)
        val saved = ByteArrayOutputStream()
        // The shadow resolver hands this stream to whoever writes to image id 1 under the external
        // images address, so the saved bytes can be read back.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved)

        host.start(Intent(app, LossPreventionActivity::class.java))
        host.click("tv_save_image")
        waitFor { lastToast().isNotEmpty() }

        assertEquals(1, resolver.insertStatements.size)
        // Bytes 1 to 3 of every PNG file spell PNG, after a non-ASCII first byte.
        assertEquals("PNG", String(saved.toByteArray().copyOfRange(1, 4)))
        assertEquals(text(R.string.StorageSuccessful), lastToast())
    }
}
