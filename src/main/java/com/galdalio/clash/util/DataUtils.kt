package com.galdalio.clash.util

import java.io.File

object DataUtils {
    /** The paths of the files under [dirPath] and its sub-folders; empty when there is none. */
    @JvmStatic
    fun getAllFilePath(dirPath: String): ArrayList<String> {
        val result = ArrayList<String>()
        File(dirPath).walkTopDown().filter { it.isFile }.forEach { result.add(it.path) }
        return result
    }

    @JvmStatic
    fun deleteFile(path: String): Boolean {
        val file = File(path)
        return file.isFile && file.delete()
    }
}
