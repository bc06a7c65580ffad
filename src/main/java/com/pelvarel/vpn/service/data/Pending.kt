package com.pelvarel.vpn.service.data

import androidx.room.Entity
import com.pelvarel.vpn.service.model.Profile
import java.util.UUID

/** A profile created or patched but not yet committed (its configuration not fetched yet). */
@Entity(tableName = "pending", primaryKeys = ["uuid"])
data class Pending(
    val uuid: UUID,
    val name: String,
    val type: Profile.Type,
    val source: String,
    val interval: Long,
    val createdAt: Long,
)
