package com.galdalio.clash.net.http.entity

import com.google.gson.annotations.SerializedName

/** An order created for a plan (phPay, orderPayment, bilaiPay …); code "1000" means success. */
data class PayRsp(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("data")
    val data: PayData? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp

data class PayData(
    @SerializedName("outTradeNo")
    val outTradeNo: String? = null,
    @SerializedName("payUrl")
    val payUrl: String? = null,
    @SerializedName("payType")
    val payType: List<PayMethod>? = null
)

/** One way to pay an order. */
data class PayMethod(
    @SerializedName("payModel")
    val payModel: Int? = null,
    @SerializedName("payChannel")
    val payChannel: String? = null,
    @SerializedName("payParam")
    val payParam: String? = null,
    @SerializedName("payType")
    val payType: Int? = null,
    @SerializedName("payOrder")
    val payOrder: Int? = null
)

/** Payment state of an order (appQRPayStatus, biLaiPayStatus); payStatus 1 would be paid. */
data class PayStatusRsp(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("data")
    val data: PayStatus? = null,
    @SerializedName("message")
    val message: String? = null
) : BaseRsp

data class PayStatus(
    @SerializedName("outTradeNo")
    val outTradeNo: String? = null,
    @SerializedName("payStatus")
    val payStatus: Int? = null
)
