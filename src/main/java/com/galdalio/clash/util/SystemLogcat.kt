package com.galdalio.clash.util

object SystemLogcat {
    /** The crash buffer plus the runtime's and native crash tags. */
    private val command = arrayOf("logcat", "-d", "-b", "crash", "-b", "main", "-s", "AndroidRuntime:E", "DEBUG:*")

    /** What logcat holds about crashes of this process; "" when logcat cannot be read. */
    @JvmStatic
    fun dumpCrash(): String = try {
        val process = Runtime.getRuntime().exec(command)
        val text = process.inputStream.bufferedReader().use { it.readText() }
        process.waitFor()
        text.trim()
    } catch (e: Exception) {
        ""
    }
}
