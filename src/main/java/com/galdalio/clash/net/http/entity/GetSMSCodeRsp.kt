package com.galdalio.clash.net.http.entity

import com.google.gson.annotations.SerializedName

/**
 * Plain result with a numeric code (bind-phone code and binding, withdrawal, reward data
 * changes); code 1000 means success.
 */
data class GetSMSCodeRsp(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp
