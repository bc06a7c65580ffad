package com.galdalio.clash.act

import android.os.Looper
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.RegisterRsp
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInKeys
import standin.backend.BackendServer
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** The register view model reaches the backend through NetService on the host in use. */
@RunWith(RobolectricTestRunner::class)
class RegisterAtyVMBackendTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start(0)
        MMKV.defaultMMKV().encode("current_host", server.baseUrl())
    }

    @After
    fun stop() = server.stop()

    private fun register(vm: RegisterAtyVM, name: String, pwd: String, check: String): HttpStatus {
        val json = """{"androidDevice":"$name","password":"$pwd","checkPassword":"$check"}"""
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(StandInKeys.aesKey().toByteArray(), "AES"),
            IvParameterSpec(StandInKeys.aesIv().toByteArray()))
        val hex = c.doFinal(json.toByteArray()).joinToString("") { "%02X".format(it) }
        vm.registerByEncryption(mapOf("data" to hex))
        val until = System.currentTimeMillis() + 10_000
        while (vm.statusData.value !is HttpStatus.Success && vm.statusData.value !is HttpStatus.Failure
            && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return vm.statusData.value!!
    }

    @Test
    fun registersOnceAndRefusesMismatchAndDuplicate() {
        val vm = RegisterAtyVM()
        val ok = register(vm, "zoe", "secret1", "secret1") as HttpStatus.Success
        assertEquals("10000", (ok.rsp as RegisterRsp).code)
        val again = register(RegisterAtyVM(), "zoe", "secret1", "secret1") as HttpStatus.Success
        assertEquals("20062", (again.rsp as RegisterRsp).code)
        val mismatch = register(RegisterAtyVM(), "yan", "a1", "b2") as HttpStatus.Success
        assertEquals("10002", (mismatch.rsp as RegisterRsp).code)
    }
}
