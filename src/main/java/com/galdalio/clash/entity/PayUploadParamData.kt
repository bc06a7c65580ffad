package com.galdalio.clash.entity

import com.google.gson.annotations.SerializedName

/** Card-payment client secret for a plan (getPayClientSecret); code 1000 means success. */
data class PayUploadParamData(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("data")
    val data: PayClientSecret? = null,
    @SerializedName("message")
    val message: String? = null
)

data class PayClientSecret(
    @SerializedName("clientSecret")
    val clientSecret: String? = null
)
