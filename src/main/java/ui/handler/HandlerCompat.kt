/*
 * Builds a Handler bound to the main looper, preferring one that posts asynchronous messages and
 * falling back to an ordinary Handler. The object's initializer wraps that handler in a
 * HandlerWrapper and discards any exception, so reflection failures never escape initialization.
 */
package ui.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

internal object HandlerCompat {
    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // Wraps the main-looper handler once; any failure leaves no wrapper.
        val mainHandler: HandlerWrapper? =
            runCatching { HandlerWrapper(createMainHandler(Looper.getMainLooper())) }.getOrNull()
    }

    // Prefers an async handler, obtained by reflection where the platform offers one.
    fun createMainHandler(mainLooper: Looper): Handler {
        // API P and newer use the static createAsync, so the receiver passed to invoke is null;
        // JELLY_BEAN through O try the (Looper, Callback, boolean) constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val method =
                    Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                return method.invoke(null, mainLooper) as Handler
            } else {
                val constructor: Constructor<Handler> = try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                } catch (e: NoSuchMethodException) {
                    // Only a missing constructor falls back here; other reflection errors
                    // propagate to the caller.
                    return Handler(mainLooper)
                }
                // The null callback and true flag request an asynchronous handler.
                return constructor.newInstance(mainLooper, null, true)
            }
        }
        return Handler(mainLooper)
    }

}
