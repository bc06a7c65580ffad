package com.galdalio.clash.base

import android.os.Looper
import com.galdalio.clash.act.RegisterAtyVM
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.RegisterRsp
import com.sun.net.httpserver.HttpServer
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

/** The request states a view model posts through doAsync, seen by an observer of statusData. */
@RunWith(RobolectricTestRunner::class)
class DoAsyncTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private var received = ""

    private fun serve(code: Int, body: String) {
        server.createContext("/") { exchange ->
            received = exchange.requestURI.path + " " + exchange.requestBody.readBytes().decodeToString()
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        MMKV.defaultMMKV().encode("current_host", "http://127.0.0.1:${server.address.port}")
    }

    private fun register(): List<HttpStatus> {
        val vm = RegisterAtyVM()
        val states = mutableListOf<HttpStatus>()
        vm.statusData.observeForever { states.add(it) }
        vm.registerByEncryption(mapOf("data" to "0a1b"))
        val end = System.currentTimeMillis() + 10_000
        while (states.size < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return states
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun postsLoadingThenSuccessWithTheResponse() {
        serve(200, """{"code":"10000","message":"ok"}""")
        val states = register()
        assertEquals(2, states.size)
        assertTrue(states[0] is HttpStatus.Loading)
        assertEquals(HttpReqType.REGISTER, states[0].reqType)
        val success = states[1] as HttpStatus.Success
        assertEquals(HttpReqType.REGISTER, success.reqType)
        assertEquals("10000", (success.rsp as RegisterRsp).code)
        assertEquals("""/api/user/registerByEncryption {"data":"0a1b"}""", received)
    }

    @Test
    fun postsLoadingThenFailureWithTheMessage() {
        serve(500, "down")
        val states = register()
        assertEquals(2, states.size)
        assertTrue(states[0] is HttpStatus.Loading)
        val failure = states[1] as HttpStatus.Failure
        assertEquals(HttpReqType.REGISTER, failure.reqType)
        assertEquals("HTTP 500 Internal Server Error", failure.msg)
    }
}
