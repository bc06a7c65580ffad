package com.galdalio.clash.net.http.entity

import com.google.gson.annotations.SerializedName

/** The subscription URL (getAirportNode); code "1000" means success. */
data class SubscriptionRsp(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("data")
    val data: String = "",
    @SerializedName("msg")
    val msg: String? = null
) : BaseRsp
