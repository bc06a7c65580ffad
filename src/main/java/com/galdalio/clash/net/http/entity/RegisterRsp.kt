package com.galdalio.clash.net.http.entity

import com.galdalio.clash.entity.LoginData
import com.google.gson.annotations.SerializedName

/** Register answer; "10000" success, "20062" account already registered. */
data class RegisterRsp(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("data")
    val data: LoginData? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp
