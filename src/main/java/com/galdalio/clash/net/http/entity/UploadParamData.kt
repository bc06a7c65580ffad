package com.galdalio.clash.net.http.entity

import com.google.gson.annotations.SerializedName

/** Temporary upload credentials for the error-log store; code 1000 means success. */
data class UploadParamData(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("data")
    val data: UploadParam? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp

data class UploadParam(
    @SerializedName("credentials")
    val credentials: UploadCredentials? = null,
    /** The object store the upload goes to. */
    @SerializedName("endpoint")
    val endpoint: String? = null
)

data class UploadCredentials(
    @SerializedName("accessKeyId")
    val accessKeyId: String? = null,
    @SerializedName("accessKeySecret")
    val accessKeySecret: String? = null,
    @SerializedName("securityToken")
    val securityToken: String? = null
)
