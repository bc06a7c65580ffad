package com.galdalio.clash.act

/** The upgrade (backup recharge) screen: the plans and their payment, MemberRechargeActivity. */
typealias UpgradeActivity = MemberRechargeActivity
