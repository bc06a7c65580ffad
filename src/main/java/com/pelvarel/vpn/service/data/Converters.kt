package com.pelvarel.vpn.service.data

import androidx.room.TypeConverter
import com.pelvarel.vpn.service.model.Profile
import java.util.UUID

class Converters {
    @TypeConverter
    fun fromUUID(uuid: UUID?): String? = uuid?.toString()

    @TypeConverter
    fun toUUID(value: String?): UUID? = value?.let { UUID.fromString(it) }

    @TypeConverter
    fun fromProfileType(type: Profile.Type?): String? = type?.name

    @TypeConverter
    fun toProfileType(value: String?): Profile.Type? = value?.let { Profile.Type.valueOf(it) }
}
