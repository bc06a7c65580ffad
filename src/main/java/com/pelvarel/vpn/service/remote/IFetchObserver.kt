/*
 * Callback that IProfileManager.commit hands each FetchStatus of a commit.
 */
package com.pelvarel.vpn.service.remote

import com.pelvarel.vpn.core.model.FetchStatus

interface IFetchObserver {
    fun updateStatus(status: FetchStatus)
}
