/*
 * Suspend wrapper that returns whatever SystemLogcat.dumpCrash returns.
 */
package app.ui.handler

import com.galdalio.clash.util.SystemLogcat

suspend fun dumpCrashCoroutine() = SystemLogcat.dumpCrash()
