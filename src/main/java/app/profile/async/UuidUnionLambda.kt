/*
 * Returns the UUIDs from the imported and pending stores as one list. distinct keeps the first
 * copy, so a UUID found in both stays where the imported list put it.
 */
package app.profile.async

import com.pelvarel.vpn.service.data.ImportedDao
import com.pelvarel.vpn.service.data.PendingDao
import java.util.UUID

suspend fun unionUuids(): List<UUID> {
    val importedUuids = ImportedDao().queryAllUUIDs()
    val pendingUuids = PendingDao().queryAllUUIDs()

    // 合并两个集合并去重
    return (importedUuids + pendingUuids).distinct()
}
