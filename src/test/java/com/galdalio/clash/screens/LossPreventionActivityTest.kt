package com.galdalio.clash.screens

import android.content.ContentUris
import android.content.Intent
import com.galdalio.clash.R
import android.provider.MediaStore
import com.galdalio.clash.act.LossPreventionActivity
import com.galdalio.clash.start.Host
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LossPreventionActivityTest {
    @Test
    fun savesItsImageThroughTheMediaStore() {
        val resolver = shadowOf(RuntimeEnvironment.getApplication().contentResolver)
        val saved = ByteArrayOutputStream()
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved)

        val host = Host()
        host.start(Intent(RuntimeEnvironment.getApplication(), LossPreventionActivity::class.java))
        host.click("tv_save_image")
        S10.waitFor(host) { S10.lastToast().isNotEmpty() }

        assertEquals(1, resolver.insertStatements.size)
        assertEquals("PNG", String(saved.toByteArray().copyOfRange(1, 4)))
        assertEquals(S10.text(R.string.StorageSuccessful), S10.lastToast())
    }
}
