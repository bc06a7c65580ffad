package com.pelvarel.vpn.service.data

import androidx.room.Entity
import com.pelvarel.vpn.service.model.Profile
import java.util.UUID

/** A profile whose configuration has been fetched and stored. */
@Entity(tableName = "imported", primaryKeys = ["uuid"])
data class Imported(
    val uuid: UUID,
    val name: String,
    val type: Profile.Type,
    val source: String,
    val interval: Long,
    val createdAt: Long,
)
