/*
 * Gson maps the point-card balance answer into these two classes, with the balance nested under
 * data.
 */
package com.galdalio.clash.net.http.entity

import com.google.gson.annotations.SerializedName

/** Point-card balance (getPointCardSurplus, pointCardSurplusRecharge); code 1000 means success. */
data class PointCardSurplusRsp(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("data")
    val data: PointCardSurplus? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp

/**
 * The balance is kept as the text the server sent, not as a number; it is null when absent.
 */
data class PointCardSurplus(
    @SerializedName("surplus")
    val surplus: String? = null
)
