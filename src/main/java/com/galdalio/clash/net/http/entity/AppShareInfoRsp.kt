/*
 * Gson shape of the share answer, a code and message envelope around data.
 */
package com.galdalio.clash.net.http.entity

import com.google.gson.annotations.SerializedName

/** Share text and link (appShareInfo); code 1000 means success. */
data class AppShareInfoRsp(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("data")
    val data: AppShareInfo? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp

/**
 * Both fields stay null when the server leaves them out.
 */
data class AppShareInfo(
    @SerializedName("shareInfo")
    val shareInfo: String? = null,
    @SerializedName("shareUrl")
    val shareUrl: String? = null
)
