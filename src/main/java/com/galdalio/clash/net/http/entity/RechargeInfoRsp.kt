package com.galdalio.clash.net.http.entity

import com.google.gson.annotations.SerializedName

/** The recharge plans (phRechargeInfo); "1000" success, "1088" session no longer valid. */
data class RechargeInfoRsp(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("data")
    val data: List<Grade>? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp
