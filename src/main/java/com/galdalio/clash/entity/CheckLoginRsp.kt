package com.galdalio.clash.entity

import com.google.gson.annotations.SerializedName

/** Login check answer; code 0 means the stored token is valid. */
data class CheckLoginRsp(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("data")
    val data: LoginData? = null,
    @SerializedName("msg")
    val msg: String? = null
)
