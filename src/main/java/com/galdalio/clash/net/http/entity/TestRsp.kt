/*
 * Gson-mapped BaseRsp whose data is kept as a raw JsonElement, so a payload of any JSON shape
 * parses without a typed class.
 */
package com.galdalio.clash.net.http.entity

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class TestRsp(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("data")
    val data: JsonElement? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp
