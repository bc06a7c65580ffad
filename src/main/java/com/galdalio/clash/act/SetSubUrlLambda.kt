package com.galdalio.clash.act

class SetSubUrlLambda (private val activity: ChangeNodeActivity) {

    suspend fun run() {
        UIMainActivity.setSub2(activity.nowSubUrl )
    }
}
