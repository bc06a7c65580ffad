/*
 * Attaches a LogObserver bound to the activity to the shared clashManager, and does nothing while
 * that manager is null.
 */
package app.ui.handler

import com.galdalio.clash.act.LogObserver
import com.galdalio.clash.act.NewMainActivity

/**
 * 注册 ClashManager 日志观察者
 */
class LogObserverRegistrar(private val activity: NewMainActivity) {

    fun register() {
        NewMainActivity.clashManager?.setLogObserver(LogObserver(activity))
    }
}
