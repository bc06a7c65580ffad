/*
 * One log entry: its level, its text and its time.
 */
package com.pelvarel.vpn.core.model

import java.util.Date

data class LogMessage(
    val level: Level,
    val message: String,
    val time: Date,
) {
    enum class Level { Debug, Info, Warning, Error }
}
