package com.galdalio.clash.net.http.entity

/** The "data" object of [ShowNode]; no field of it is read. */
class ShowNodeInfo
