/*
 * Gson-mapped response carrying a status code, a ShowNodeInfo payload and a message, all nullable.
 */
package com.galdalio.clash.net.http.entity

import com.google.gson.annotations.SerializedName

data class ShowNode(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("data")
    val data: ShowNodeInfo? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp
