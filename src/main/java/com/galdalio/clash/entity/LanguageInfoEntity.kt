package com.galdalio.clash.entity

/** One row of the language choice: its id, the language's name, a hint line, and whether it is in use. */
class LanguageInfoEntity(
    var id: Int,
    var language: String,
    var describe: String,
    var isSelected: Boolean,
)
