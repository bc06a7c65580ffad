/*
 * Gson shape of the reward data answer, a code and message envelope around data.
 */
package com.galdalio.clash.net.http.entity

import com.google.gson.annotations.SerializedName

/** Reward account data (appDataInfo); code 1000 means success. */
data class AppDataInfoRsp(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("data")
    val data: AppDataInfo? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp

/**
 * Holds the reward total as the text the server sent.
 */
data class AppDataInfo(
    @SerializedName("rewardTotalAmount")
    val rewardTotalAmount: String? = null
)
