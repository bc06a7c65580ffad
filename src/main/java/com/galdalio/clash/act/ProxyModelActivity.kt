package com.galdalio.clash.act

/** The proxy mode screen under the name the drawer main screen's fragment opens it by. */
typealias ProxyModelActivity = ProxyModeActivity
