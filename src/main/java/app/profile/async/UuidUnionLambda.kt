package app.profile.async

import com.pelvarel.vpn.service.data.ImportedDao
import com.pelvarel.vpn.service.data.PendingDao
import java.util.UUID

/**
 * Imported UUIDs come first. distinct keeps the first occurrence of each duplicate.
 */
suspend fun unionUuids(): List<UUID> {
    val ImportedEDao = ImportedDao().queryAllUUIDs()
    val PendingDao = PendingDao().queryAllUUIDs()

    // 合并两个集合并去重
    return (ImportedEDao + PendingDao).distinct()
}
