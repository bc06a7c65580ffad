package app.ui.handler

import com.galdalio.clash.act.ChangeNodeTzActivity
import com.galdalio.clash.app.MainApplication

/**
 * The restart question after a node fetch timed out and another API host was taken: restarting
 * fetches with it from the start; "later" fetches again now, with the timeout counted anew.
 */
class StartTimerRestartCallback(private val activity: ChangeNodeTzActivity) : MainApplication.OnRestartButtonListener {
    override fun cancelButton() {
        activity.doProfile()
    }

    override fun enterButton() {
    }
}
