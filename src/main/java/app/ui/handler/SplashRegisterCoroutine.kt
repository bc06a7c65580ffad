package app.ui.handler

import com.galdalio.clash.act.SplashActivity

suspend fun splashRegisterCoroutine(
    fetched: Boolean,
    activity: SplashActivity,
    isGoCheck: Boolean,
) {
    // Both outcomes of fetched make the same call with isGoCheck.
    if (fetched) {
        activity.isNeedRegister(isGoCheck)
    } else {
        activity.isNeedRegister(isGoCheck)
    }
}
