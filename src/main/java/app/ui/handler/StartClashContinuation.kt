/*
 * Holds a MainActivity and suspends on its startClash when run is called.
 */
package app.ui.handler

import com.galdalio.clash.act.MainActivity

class StartClashContinuation(private val activity: MainActivity) {
  suspend fun run() = activity.startClash()
  
}
