package com.galdalio.clash.net.http.entity

import com.google.gson.annotations.SerializedName

/** One entry of the activities list. */
data class Activity_(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("content")
    val content: String? = null,
    @SerializedName("redirectLink")
    val redirectLink: String? = null
)

/** A page of activities (getActivity); code 1000 means success. */
data class ActivityRsp(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("data")
    val data: List<Activity_>? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp
