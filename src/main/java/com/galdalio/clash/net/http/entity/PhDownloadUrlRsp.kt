/*
 * Gson maps the notice answer into these two classes, with the notice text nested under data.
 */
package com.galdalio.clash.net.http.entity

import com.google.gson.annotations.SerializedName

/** The running notice (getRuningNoticeInfo); code 1000 means success. */
data class PhDownloadUrlRsp(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("data")
    val data: NoticeInfo? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp

/**
 * The data object; notice stays null when the answer has no notice key.
 */
data class NoticeInfo(
    @SerializedName("notice")
    val notice: String? = null
)
