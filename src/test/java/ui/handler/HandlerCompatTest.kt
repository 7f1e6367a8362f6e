/*
 * Uses reflection to check whether the handler from HandlerCompat.createMainHandler has its
 * private mAsynchronous flag set. The flag is expected true at the default and forced SDK 27, and
 * false once SDK_INT is forced to 15.
 */
package ui.handler

import android.os.Build
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class HandlerCompatTest {

    /**
     * Builds a new handler on each call, so each assertion sees the SDK_INT set just before it.
     */
    private fun asynchronous() =
        ReflectionHelpers.getField<Boolean>(HandlerCompat.createMainHandler(Looper.getMainLooper()), "mAsynchronous")

    @Test
    fun mainHandlerIsAsynchronousFromApi16() {
        assertEquals(true, asynchronous())
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 27)
        assertEquals(true, asynchronous())
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 15)
        assertEquals(false, asynchronous())
    }
}
