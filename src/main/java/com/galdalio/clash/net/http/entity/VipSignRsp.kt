package com.galdalio.clash.net.http.entity

import com.google.gson.annotations.SerializedName

/** VIP sign-in answer; code "1000" would mean a gift was granted. */
data class VipSignRsp(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("data")
    val data: VipSignGift? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp

data class VipSignGift(
    @SerializedName("signGiftmins")
    val signGiftmins: Int? = null
)
