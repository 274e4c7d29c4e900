/*
 * Checks that Robolectric loads the app's compiled resources: app_name must resolve through the
 * application context to its built value, so lookups by R id work in the other tests.
 */
package com.alletec.player

import com.example.purpleiptv.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun appResourcesLoadFromTheBuiltApk() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals("IPTV Player", app.getString(R.string.app_name))
    }
}
