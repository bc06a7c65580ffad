package com.pelvarel.vpn.service.model

import java.util.UUID

/**
 * A profile as the managers answer it: [imported] when its configuration has been fetched,
 * [pending] when it has changes not committed yet (the pending values are the ones shown).
 */
data class Profile(
    val uuid: UUID,
    val name: String,
    val type: Type,
    val source: String,
    val active: Boolean,
    val interval: Long,
    val updatedAt: Long,
    val imported: Boolean,
    val pending: Boolean,
) {
    enum class Type {
        File, Url, External
    }
}
