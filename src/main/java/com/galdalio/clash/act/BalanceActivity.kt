package com.galdalio.clash.act

/** The account's balance: the point-card balance screen, where a card recharges it. */
typealias BalanceActivity = MyPointCardActivity
