package com.galdalio.clash.net.http.entity

import com.google.gson.annotations.SerializedName

/** Change-password answer; code 1000 means success. */
data class NormalRspChangePsw(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp
