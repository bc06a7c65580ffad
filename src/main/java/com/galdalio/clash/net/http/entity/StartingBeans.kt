/*
 * Gson maps the splash-image answer into these classes; unlike several answers here, code is an
 * Int.
 */
package com.galdalio.clash.net.http.entity

import com.google.gson.annotations.SerializedName

/** The splash image (getSplashBg). */
data class StartingBeans(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("data")
    val data: StartingImage? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp

/**
 * exist defaults to false, so an answer without that key reads as no image.
 */
data class StartingImage(
    @SerializedName("exist")
    val exist: Boolean = false,
    @SerializedName("img")
    val img: String? = null
)
