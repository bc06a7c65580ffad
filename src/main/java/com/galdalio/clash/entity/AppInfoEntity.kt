package com.galdalio.clash.entity

/**
 * An installed app of the per-app proxy list; the chosen ones are kept as JSON in MMKV
 * "appSettingInfo".
 */
class AppInfoEntity(
    var label: String,
    var packageName: String,
    var choose: Boolean = false,
)
