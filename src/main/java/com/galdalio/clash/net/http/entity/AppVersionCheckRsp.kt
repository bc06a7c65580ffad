/*
 * Gson shape of the version check answer, a code and message envelope around the upgrade details.
 */
package com.galdalio.clash.net.http.entity

import com.google.gson.annotations.SerializedName

/** Version check (appUpgrade); code 200 means the check was answered. */
data class AppVersionCheckRsp(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("data")
    val data: AppVersionInfo? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp

/**
 * Both flags default to false, so a missing isUpgrade or isForce reads as no upgrade and no forced
 * upgrade.
 */
data class AppVersionInfo(
    @SerializedName("isForce")
    val isForce: Boolean = false,
    @SerializedName("isUpgrade")
    val isUpgrade: Boolean = false,
    @SerializedName("versionPath")
    val versionPath: String? = null,
    @SerializedName("illustrate")
    val illustrate: String? = null
)
