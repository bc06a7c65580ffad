package com.galdalio.clash.entity

/** One API host of the host choice dialog. */
class DomainItemBean(var address: String)
