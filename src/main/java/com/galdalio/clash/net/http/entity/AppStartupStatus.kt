package com.galdalio.clash.net.http.entity

import com.google.gson.annotations.SerializedName

/** Answer to the connection start report (appStartupStatus): the connection's id. */
data class AppStartupStatus(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("data")
    val data: ConnectionInfo? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp

data class ConnectionInfo(
    @SerializedName("id")
    val id: Int? = null
)
