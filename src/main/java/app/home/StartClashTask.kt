/*
 * Starts the Clash service from the home fragment. execute waits two seconds on auto start and
 * ensures a profile is active through the shared profileBinder. It then calls startClashService. A
 * null Intent finishes startup at once. Otherwise the Intent is launched for a result, and the
 * service is started again only after RESULT_OK. The fragment's upload timer is started before
 * either path and stopped if anything throws.
 */
package app.home

import android.app.Activity
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import com.pelvarel.vpn.common.log.Log
import com.galdalio.clash.act.UIMainActivity
import com.galdalio.clash.conf.Conf
import com.galdalio.clash.fragment.home.HomeFragment
import com.galdalio.clash.util.startClashService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class StartClashTask(
    private val autoStart: Boolean,
    private val fragment: HomeFragment
) {
    suspend fun execute() {
        if (autoStart) {
            delay(2000)
        }
        // With no binder there is nothing to query, so the task ends without starting anything.
        val binder = UIMainActivity.profileBinder ?: return
        if (binder.queryActive() == null) {
            Log.d("startClash: 未选择")
            // A profile whose name equals the configured Clash name is preferred.
            val profile = binder.queryAll().find { it.name == Conf.getClashConfName(fragment.context) }
            profile?.let {
                Log.d("new setactive name ${it.name}")
                binder.setActive(it)
                UIMainActivity.setNewUuid(it.uuid.toString())
            } ?: binder.queryAll().forEach {
                binder.setActive(it)
                UIMainActivity.setNewUuid(it.uuid.toString())
            }
            delay(500)
        }

        val intent: Intent? = fragment.context?.startClashService()
        try {
            fragment.startUploadTimer()
            if (intent == null) {
                fragment.mainAtyVM.appStartupStatus()
                // hideLoading touches views, so it is switched onto the main dispatcher.
                withContext(Dispatchers.Main) {
                    fragment.hideLoading()
                }
                return
            }

            val activity = fragment.startActivityForResult(ActivityResultContracts.StartActivityForResult(), intent)
            // On any other result code this block does nothing more.
            if (activity.resultCode == Activity.RESULT_OK) {
                fragment.stateChanged(HomeFragment.Clash_Starting, true)
                fragment.context?.startClashService()
                fragment.mainAtyVM.appStartupStatus()
                withContext(Dispatchers.Main) {
                    fragment.hideLoading()
                }
            }
        } catch (e: Exception) {
            // Undoes startUploadTimer above when startup throws.
            fragment.stopUploadTimer()
            e.printStackTrace()
        }
    }
}
