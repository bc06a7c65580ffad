/*
 * On click, reads the remembered username from the default MMKV instance and, if one is present,
 * passes it to ZFBTXAtyVM.appDataInfo. Both type branches run the same steps.
 */
package app.ui.handler

import android.view.View
import com.tencent.mmkv.MMKV

class RememberUsernameClickListener(
    private val viewModel: com.galdalio.clash.act.ZFBTXAtyVM,
    private val type: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val kv = MMKV.defaultMMKV()
                // decodeString yields null when the key is absent, and then appDataInfo is not
                // called.
                val userName = kv.decodeString("remember_username")

                userName?.let {
                    viewModel.appDataInfo(it)
                }
            }

            else -> {
                val kv = MMKV.defaultMMKV()
                val userName = kv.decodeString("remember_username")

                userName?.let {
                    viewModel.appDataInfo(it)
                }
            }
        }
    }
}
