/*
 * Holds an Android Handler privately and declares no members.
 */
package ui.handler

import android.os.Handler

internal class HandlerWrapper(private val handler: Handler)
