/*
 * Reads, sets and clears a profile's chosen proxy per selector group; removeSelected and
 * setSelected are blocking.
 */
package com.pelvarel.vpn.service.data

import java.util.UUID

interface SelectionDao {
    suspend fun querySelections(uuid: UUID): List<Selection>
    fun removeSelected(uuid: UUID, proxy: String)
    suspend fun removeSelections(uuid: UUID, proxies: List<String>)
    fun setSelected(selection: Selection)
}
