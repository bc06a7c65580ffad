package com.pelvarel.vpn.service.data

import androidx.room.Entity
import java.util.UUID

/** The proxy [selected] in the selector group [proxy] of the profile [uuid]. */
@Entity(tableName = "selections", primaryKeys = ["uuid", "proxy"])
data class Selection(
    val uuid: UUID,
    val proxy: String,
    val selected: String,
)
