/*
 * Provides two shared function objects. JSON_CONFIG configures a kotlinx Json builder, and
 * PAIR_FORMAT joins a number and a text with a colon.
 */
package app.json

import kotlinx.serialization.json.JsonBuilder

class JsonConfigLambda(private val kind: Int) : (Any?) -> Any {

    // 0：配置 Json builder；其余：把 (Int, String) 对格式化为 "n:s"
    override fun invoke(value: Any?): Any = when (kind) {
        0 -> {
            val builder = value as JsonBuilder
            builder.ignoreUnknownKeys = true
            // Properties equal to their default values are left out of encoded output.
            builder.encodeDefaults = false
            Unit
        }
        else -> {
            // Example: Pair(3.9, "x") gives "3:x", because toInt truncates. Input that is not a
            // Pair holding a Number and a String throws ClassCastException.
            val (number, text) = value as Pair<*, *>
            "${(number as Number).toInt()}:${text as String}"
        }
    }

    companion object {
        val JSON_CONFIG = JsonConfigLambda(0)
        val PAIR_FORMAT = JsonConfigLambda(1)
    }
}
