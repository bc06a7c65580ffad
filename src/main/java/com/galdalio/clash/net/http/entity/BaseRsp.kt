package com.galdalio.clash.net.http.entity

/** Common supertype of the backend's response bodies. */
interface BaseRsp
