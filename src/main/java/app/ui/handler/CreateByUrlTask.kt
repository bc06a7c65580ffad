/*
 * Suspend wrapper that runs MainActivity.createByUrl; MainClickListener launches it on
 * Dispatchers.IO.
 */
package app.ui.handler

import com.galdalio.clash.act.MainActivity

suspend fun createByUrlTask(activity: MainActivity) {
    activity.createByUrl()
}
