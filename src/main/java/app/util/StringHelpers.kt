package app.util

/** Joins two strings for a log line; a null second argument is appended as "null". */
fun concatStrings(str1: String, str2: String?): String {
    return StringBuilder(str1).append(str2).toString()
}
