/*
 * Starts one stub backend per JVM on a temp copy of stubs/data.json and points RetrofitClient at
 * it through the om999.api.url property. Helpers register users and sign the app in through
 * PrefManager and the language prefs. waitFor advances the main looper until async UI work
 * settles. The om999.stub.data property holds the path of the copy and also marks the stub as
 * already started.
 */
package com.om999

import android.content.Context
import android.os.Looper
import com.om999.network.LoginRequest
import com.om999.network.RetrofitClient
import com.om999.util.PrefManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.BackendStub
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption.REPLACE_EXISTING

/** The stub backend for tests: one per JVM (Robolectric sandboxes share it through system properties). */
object TestBackend {
    private const val DATA = "om999.stub.data"

    init {
        // Sandboxes that find the property set reuse the running stub instead of starting another
        // one.
        if (System.getProperty(DATA) == null) {
            // The stub writes to a temp copy, so stubs/data.json itself is never changed.
            val copy = Files.createTempFile("stub-data", ".json")
            Files.copy(Paths.get("stubs/data.json"), copy, REPLACE_EXISTING)
            val stub = BackendStub.start(0, copy)
            // The URL is built from port(), read after start. RetrofitClient rebuilds its service
            // when baseUrl changes, so later calls reach this stub.
            System.setProperty("om999.api.url", "http://127.0.0.1:${stub.port()}/")
            // This is set last, so it marks a stub that has fully started.
            System.setProperty(DATA, copy.toString())
        }
    }

    fun data(): Path = Paths.get(System.getProperty(DATA))

    fun registerUser(name: String, mobile: String, password: String) {
        val body = runBlocking {
            RetrofitClient.apiService.register(mapOf("name" to name, "mobile" to mobile, "password" to password, "firebase_token" to "")).body()
        }
        // A message containing "already" also passes, so registering a number that already exists
        // counts as success.
        check(body?.success == true || body?.message?.contains("already") == true) { "register $mobile: ${body?.message}" }
    }

    fun signIn(mobile: String, password: String) {
        val user = runBlocking { RetrofitClient.apiService.login(LoginRequest(mobile, password, "")).body()?.data }
            ?: error("login $mobile failed")
        val app = RuntimeEnvironment.getApplication()
        // saveUser also sets is_logged_in, which the splash reads to choose home.
        PrefManager(app).saveUser(user.name, user.mobile, user.userId, user.balance)
        // Marking the language as chosen makes the splash skip language selection. commit writes
        // synchronously, before the test goes on.
        app.getSharedPreferences("lang_prefs", Context.MODE_PRIVATE).edit()
            .putString("selected_lang", "en").putBoolean("language_explicitly_chosen", true).commit()
    }

    /** Registers a user under a fresh mobile number, signs the app in as them and returns the number. */
    fun signInNewUser(name: String, password: String = "1234"): String {
        // A remainder of 42 gives "9000000042": always ten digits starting with 9.
        val mobile = "9" + (System.nanoTime() % 1_000_000_000).toString().padStart(9, '0')
        registerUser(name, mobile, password)
        signIn(mobile, password)
        return mobile
    }

    fun waitFor(timeoutMs: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            // fail throws, which ends the loop once the deadline has passed.
            if (System.currentTimeMillis() > end) fail("condition not met within $timeoutMs ms")
            // Idling runs the queued main-thread work, so conditions set by posted UI updates can
            // come true.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
