package com.galdalio.clash.net.http.entity

import com.galdalio.clash.entity.LoginData
import com.google.gson.annotations.SerializedName

/** Login answer; code "1000" means success and data carries the tokens. */
data class LoginRsp(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("data")
    val data: LoginData? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp
