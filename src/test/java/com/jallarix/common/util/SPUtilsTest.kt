package com.jallarix.common.util

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SPUtilsTest {

    @Test
    fun valuesRoundTripAndRemovedKeysReadAsAbsent() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(-1, SPUtils.getInt(context, "patient_id"))
        assertNull(SPUtils.getString(context, "token"))
        assertNull(SPUtils.getStringSet(context, "setSearchHistory"))

        SPUtils.putBase(context, "patient_id", 42)
        SPUtils.putBase(context, "token", "abc")
        SPUtils.putStringSet(context, "setSearchHistory", hashSetOf("孕期", "产检"))
        assertEquals(42, SPUtils.getInt(context, "patient_id"))
        assertEquals("abc", SPUtils.getString(context, "token"))
        assertEquals(setOf("孕期", "产检"), SPUtils.getStringSet(context, "setSearchHistory"))

        SPUtils.removeKeyName(context, "patient_id")
        SPUtils.removeKeyName(context, "token")
        assertEquals(-1, SPUtils.getInt(context, "patient_id"))
        assertNull(SPUtils.getString(context, "token"))
    }
}
