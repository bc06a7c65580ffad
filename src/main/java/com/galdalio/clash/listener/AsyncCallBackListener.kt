package com.galdalio.clash.listener

import okhttp3.Response

/**
 * Outcome of a request whose answer is handed on as data: suc with the parsed data, faild with an
 * unsuccessful HTTP response, err with a message and the exception when the call itself failed.
 */
interface AsyncCallBackListener {
    fun suc(data: Any?)

    fun faild(response: Response)

    fun err(msg: String, exception: Exception?)
}
