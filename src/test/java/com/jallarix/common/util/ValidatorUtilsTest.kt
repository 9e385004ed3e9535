package com.jallarix.common.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ValidatorUtilsTest {

    @Test
    fun checkMobileTakesElevenDigitMainlandNumbersOnly() {
        assertTrue(ValidatorUtils.checkMobile("13800138000"))
        assertTrue(ValidatorUtils.checkMobile("19912345678"))
        for (bad in listOf("12800138000", "1380013800", "138001380000", "1380013800a", "", "+8613800138000"))
            assertFalse(bad, ValidatorUtils.checkMobile(bad))
    }

    @Test
    fun phoneNoHideMasksTheMiddleFourDigits() {
        assertEquals("138****0000", ValidatorUtils.phoneNoHide("13812340000"))
        assertEquals("12345", ValidatorUtils.phoneNoHide("12345"))
    }
}
