package com.galdalio.clash.start

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.galdalio.clash.R
import com.tencent.mmkv.MMKV
import org.robolectric.RuntimeEnvironment
import standin.backend.BackendServer
import java.net.BindException

/**
 * The program's start: the backend stand-in on 127.0.0.1 (port: system property standin.port,
 * default 18080, the port of the app's host list source; any free port when that one is taken),
 * then the app under Robolectric, driven by typed commands (see [HELP]).
 * `main` runs [StartSession] as a JUnit class, since Robolectric is a test runner.
 */
object Start {
    const val BACKEND_URL = "standin.backendUrl"
    const val HELP = """commands: show | click <id or text> | type <id> <text> | back | wait <ms> | open <screen> | picture | quit"""

    @JvmStatic
    fun main(args: Array<String>) {
        val server = try {
            BackendServer.start(Integer.getInteger("standin.port", 18080))
        } catch (e: BindException) {
            BackendServer.start(0)
        }
        System.setProperty(BACKEND_URL, server.baseUrl())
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
        // A backend on another address than the host list source's: the app is pointed at it
        // through the kept hosts, as a host look-up would leave them.
        val backend = System.getProperty(Start.BACKEND_URL)
        val app = RuntimeEnvironment.getApplication()
        if (backend != null && !app.getString(R.string.host_list_source).startsWith(backend)) {
            MMKV.defaultMMKV().encode("router_host", setOf(backend))
            MMKV.defaultMMKV().encode("current_host", backend)
        }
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
                "open" -> if (host.open(parts.getOrNull(1) ?: "") == null) println("no such screen in the manifest")
                "picture" -> println(host.picture() ?: "no picture on this machine")
                else -> { println(Start.HELP); continue }
            }
            host.run(800)
            println(host.describe())
            host.picture()?.let { println("(picture: $it)") }
        }
    }
}
