/*
 * Gson shape of the order list answer, a code and message envelope around a list of OrderRecord
 * entries.
 */
package com.galdalio.clash.net.http.entity

import com.google.gson.annotations.SerializedName

/** A page of the account's orders (phOrderList, the expenses record); code 1000 means success. */
data class OrderListRsp(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("data")
    val data: List<OrderRecord>? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp

/**
 * One order. Fields absent from the JSON stay null, and createTime is a Long as sent, with no unit
 * fixed here.
 */
data class OrderRecord(
    @SerializedName("outTradeNo")
    val outTradeNo: String? = null,
    @SerializedName("gradeName")
    val gradeName: String? = null,
    @SerializedName("amount")
    val amount: String? = null,
    @SerializedName("payStatus")
    val payStatus: Int? = null,
    @SerializedName("createTime")
    val createTime: Long? = null
)
