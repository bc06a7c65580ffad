package com.galdalio.clash.net.http.entity

import com.google.gson.annotations.SerializedName

/** A recharge plan. */
data class Grade(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("amount")
    val amount: String? = null
)
