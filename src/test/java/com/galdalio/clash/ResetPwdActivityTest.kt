package com.galdalio.clash

import com.galdalio.clash.act.ResetPwdActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResetPwdActivityTest {
    @Test
    fun showsItsLayout() {
        val activity = Robolectric.buildActivity(ResetPwdActivity::class.java).setup().get()
        assertNotNull(activity.findViewById(R.id.reset_pwd_root))
    }
}
