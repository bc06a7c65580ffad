/*
 * Suspending reads and writes of the pending table, which holds uncommitted profile edits.
 */
package com.pelvarel.vpn.service.data

import java.util.UUID

interface PendingDao {
    suspend fun insert(pending: Pending)
    suspend fun queryAllUUIDs(): List<UUID>
    suspend fun queryByUUID(uuid: UUID): Pending?
    suspend fun remove(uuid: UUID)
}
