package com.galdalio.clash.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The checks the register and binding screens make on what the user typed. */
class InputRulesTest {

    @Test
    fun usernamePhoneAndEmailRules() {
        assertTrue(CommonUtils.checkUsername("user01"))
        assertFalse(CommonUtils.checkUsername("us01"))
        assertFalse(CommonUtils.checkUsername("user_01"))
        assertTrue(Utils.isPhoneNumber("13912345678"))
        assertFalse(Utils.isPhoneNumber("12345678901"))
        assertTrue(Utils.isEmail("a.b@example.com"))
        assertFalse(Utils.isEmail(null))
    }
}
