/*
 * Passes ChangeNodeActivity's nowSubUrl to UIMainActivity.setSub2, which rebuilds the active
 * profile.
 */
package com.galdalio.clash.act

class SetSubUrlTask (private val activity: ChangeNodeActivity) {

    suspend fun run() {
        UIMainActivity.setSub2(activity.nowSubUrl )
    }
}
