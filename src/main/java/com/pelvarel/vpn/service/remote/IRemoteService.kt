package com.pelvarel.vpn.service.remote

/** What a bound VPN service hands its screens: the two managers. */
interface IRemoteService {
    fun clash(): IClashManager
    fun profile(): IProfileManager
}
