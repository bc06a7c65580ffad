package com.galdalio.clash.entity

/** One pay method of the pay-method dialog, grouped and sorted by payModel. */
class RechargeModelEntity(
    var payModel: Int,
    var payChannel: String,
    var payParam: String,
    var payType: Int,
    var payOrder: Int,
)
