package com.galdalio.clash.act

import com.galdalio.clash.base.BaseActivity
import com.pelvarel.vpn.service.remote.IClashManager
import com.pelvarel.vpn.service.remote.IProfileManager

// placeholder: completed by issue 7
class UIMainActivity : BaseActivity() {
    companion object {
        var subUrl: String? = null
        var clashBinder: IClashManager? = null
        var profileBinder: IProfileManager? = null

        suspend fun setSub2(url: String) {
        }
    }
}
