package com.galdalio.clash.net.http

/**
 * State of one request made through PublicViewMode.doAsync: Loading when it starts, then Success
 * with the response or Failure with the error message.
 */
sealed class HttpStatus {
    abstract val reqType: HttpReqType

    class Loading(override val reqType: HttpReqType) : HttpStatus()

    class Success(override val reqType: HttpReqType, val rsp: Any?) : HttpStatus()

    class Failure(override val reqType: HttpReqType, val msg: String?) : HttpStatus()
}
