package com.galdalio.clash.net.http

/**
 * Tags a request made through PublicViewMode.doAsync, so the screen that observes the view model's
 * statusData can tell which call a Loading, Success or Failure belongs to.
 */
enum class HttpReqType {
    REGISTER,
    LOGIN,
    CHECK_LOGIN,
    App_VERION_CHECK,
    SplashBg,
    GETSMSCODE,
    CHANGE_PWD,
    APPDATAINFO,
    APPREWARDAMOUNT,
    APPSHAREINFO,
    GET_AIRNODES,
    GET_RECHARGE_INFO,
    PAY,
    unionPay,
    VIPSIGN,
    UploadParameters,
    AppStartupStatus,
    AppStopStatus,
    AppUpStatus,
    GetDownloadUrl,
    StripeType,
    StripeWeChat,
    GET_ACTIVITY,
    BAND_PHONE,

    // recharge: point cards, pay status, expenses record
    PointCardSurplus,
    PointCardPay,
    PointCardRecharge,
    CodePayStatus,
    WebPayStatus,
    ExpensesRecord,
}
