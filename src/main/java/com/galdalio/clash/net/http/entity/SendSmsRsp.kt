package com.galdalio.clash.net.http.entity

import com.google.gson.annotations.SerializedName

/** Forgotten-password code and reset answers; code "1000" means success. */
data class SendSmsRsp(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp
