package com.galdalio.clash.start

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The program's start: the app under Robolectric, driven by typed commands (see [HELP]).
 * `main` runs [StartSession] as a JUnit class, since Robolectric is a test runner.
 */
object Start {
    const val HELP = """commands: show | click <id or text> | type <id> <text> | back | wait <ms> | picture | quit"""

    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(StartSession::class.java)
        result.failures.forEach { println(it.trace) }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartSession {
    @Test
    fun run() {
        val host = Host()
        host.signPackage()
        host.launch()
        host.run(1500)
        println(host.describe())
        println(Start.HELP)
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            System.out.flush()
            val line = input.readLine()?.trim() ?: break
            val parts = line.split(" ", limit = 3)
            when (parts[0]) {
                "" -> continue
                "quit" -> break
                "show" -> {}
                "click" -> if (!host.click(line.removePrefix("click").trim())) println("no such view")
                "type" -> if (parts.size < 3 || !host.type(parts[1], parts[2])) println("no such field")
                "back" -> host.back()
                "wait" -> host.run(parts.getOrNull(1)?.toLongOrNull() ?: 1000)
                "picture" -> println(host.picture() ?: "no picture on this machine")
                else -> { println(Start.HELP); continue }
            }
            host.run(800)
            println(host.describe())
            host.picture()?.let { println("(picture: $it)") }
        }
    }
}
