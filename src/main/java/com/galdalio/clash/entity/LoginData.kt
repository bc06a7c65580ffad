package com.galdalio.clash.entity

import com.google.gson.annotations.SerializedName

/**
 * The account as the backend reports it after register, login and login check.
 * vpnExpireTime is epoch milliseconds (0 = never valid).
 */
data class LoginData(
    @SerializedName("userId")
    val userId: String? = null,
    @SerializedName("phoneNumber")
    val phoneNumber: String? = null,
    @SerializedName("vpnToken")
    val vpnToken: String? = null,
    @SerializedName("phToken")
    val phToken: String? = null,
    @SerializedName("expired")
    val expired: Boolean? = null,
    @SerializedName("vpnExpireTime")
    val vpnExpireTime: Long = 0L,
    @SerializedName("isPerfect")
    val isPerfect: Boolean? = null,
    @SerializedName("userCommand")
    val userCommand: String? = null,
    @SerializedName("logSwitch")
    val logSwitch: String? = null
)
