/*
 * Sends the encrypted registration request: registerByEncryption creates the HTTPS HttpApi from
 * NetService and runs RegisterByEncryptionCall with the given params through doAsync, tagged as
 * HttpReqType.REGISTER.
 */
package com.galdalio.clash.act

import android.util.Log
import app.ui.handler.RegisterByEncryptionCall
import com.galdalio.clash.base.PublicViewMode
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.NetService

class RegisterAtyVM : PublicViewMode() {

    fun registerByEncryption(params: Map<String, String>) {
        Log.e("data", "register ....")
        val api = NetService.instances.createHttps(HttpApi::class.java)
        doAsync(HttpReqType.REGISTER, RegisterByEncryptionCall(api, params))
    }
}
