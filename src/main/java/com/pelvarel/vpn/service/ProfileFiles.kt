package com.pelvarel.vpn.service

import android.content.Context
import java.io.File
import java.util.UUID

/** Each profile's fetched configuration: one file per uuid under the app's files dir. */
object ProfileFiles {
    fun configOf(context: Context, uuid: UUID): File =
        File(File(context.filesDir, "profiles"), "$uuid.yaml")
}
