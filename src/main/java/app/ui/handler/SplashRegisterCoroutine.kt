package app.ui.handler

import com.galdalio.clash.act.SplashActivity

suspend fun splashRegisterCoroutine(
    flag: Boolean,
    activity: SplashActivity,
    preRegister: Boolean,
) {
    // Both outcomes of the flag make the same call with preRegister.
    if (flag) {
        activity.isNeedRegister(preRegister)
    } else {
        activity.isNeedRegister(preRegister)
    }
}
