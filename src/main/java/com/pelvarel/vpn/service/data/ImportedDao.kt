package com.pelvarel.vpn.service.data

import java.util.UUID

interface ImportedDao {
    suspend fun exists(uuid: UUID): Boolean
    suspend fun insert(imported: Imported): Long
    suspend fun queryAllUUIDs(): List<UUID>
    suspend fun queryByUUID(uuid: UUID): Imported?
    suspend fun remove(uuid: UUID)
    suspend fun update(imported: Imported)
}
