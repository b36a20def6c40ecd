/*
 * Tests the stub backend's login, deposit, withdraw and bid rules end to end through
 * RetrofitClient. Each test registers its own fixed mobile number. The bid test adds two games to
 * the stub's data file and restores the original in finally, so other tests see the games
 * unchanged.
 */
package com.om999.network

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.om999.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.nio.file.Files

/** The server rules the wallet, login and bet screens rest on, through the app's own ApiService. */
class BackendRulesTest {
    /**
     * A getter rather than a stored value. user() runs TestBackend's init before the first call,
     * and each use then reads the service for the stub's URL.
     */
    private val api get() = RetrofitClient.apiService

    /**
     * registerUser tolerates "already" replies, so a fixed number can be registered more than
     * once.
     */
    private fun user(mobile: String): String = mobile.also { TestBackend.registerUser("Rules", it, "1234") }

    /**
     * Any missing part of the reply throws, which fails the test.
     */
    private suspend fun balance(mobile: String) = api.getWalletBalance(mapOf("mobile" to mobile)).body()!!.data!!.balance!!.toDouble()

    @Test
    fun loginRefusesAWrongPasswordAndAcceptsTheRightOne() = runBlocking {
        val mobile = user("7000000101")
        // The password "9999" differs from the "1234" registered in user(), so this login must
        // fail.
        val wrong = api.login(LoginRequest(mobile, "9999", "")).body()!!
        assertFalse(wrong.success)
        assertEquals("Invalid mobile or password", wrong.message)
        val right = api.login(LoginRequest(mobile, "1234", "")).body()!!
        assertTrue(right.success)
        assertEquals(mobile, right.data!!.mobile)
    }

    @Test
    fun depositIsCreditedOncePerUtrAndWithdrawAboveTheBalanceIsRefused() = runBlocking {
        val mobile = user("7000000102")
        val start = balance(mobile)
        val deposit = mapOf("mobile" to mobile, "amount" to "500", "utr" to "UTR7000000102", "status" to "success")
        assertTrue(api.createDeposit(deposit).body()!!.success)
        // The same utr a second time is refused, so the 500 is credited only once.
        assertFalse(api.createDeposit(deposit).body()!!.success)
        assertEquals(start + 500, balance(mobile), 0.001)

        // start + 1000 is 500 above the balance after the deposit.
        val withdraw = api.submitWithdraw(mapOf("mobile" to mobile, "amount" to start + 1000, "payment_details" to "x", "method" to "bank")).body()!!
        assertFalse(withdraw.success)
        assertEquals("Insufficient balance", withdraw.message)
        // A refused withdraw leaves the balance unchanged.
        assertEquals(start + 500, balance(mobile), 0.001)
    }

    @Test
    fun bidsAboveTheBalanceOrInAClosedSessionAreRefusedAndPlacedBidsGiveUsedDigits() = runBlocking {
        val mobile = user("7000000103")
        // The original text is kept so finally can restore it.
        val saved = Files.readString(TestBackend.data())
        val data = Gson().fromJson(saved, JsonObject::class.java)
        // 12:00 AM: the open session has always closed; 11:59 PM to 12:00 AM: the close session ends tomorrow.
        for (game in listOf("""{"id":901,"game_name":"Dawn Test","open_time":"12:00 AM","close_time":"11:59 PM"}""",
                """{"id":902,"game_name":"Night Test","open_time":"11:59 PM","close_time":"12:00 AM"}"""))
            // The stub reads the file per request, so the new games apply to the bids below.
            data.getAsJsonObject("games").getAsJsonArray("main").add(Gson().fromJson(game, JsonObject::class.java))
        Files.writeString(TestBackend.data(), data.toString())
        try {
            suspend fun bid(id: String, name: String, session: String, amount: String) =
                api.placeBid(mapOf("mobile" to mobile, "game_id" to id, "game_name" to name, "game_type" to "1",
                    "session" to session, "digits" to "7", "amount" to amount)).body()!!
            val start = balance(mobile)
            // Ten above the whole balance is refused before any session check.
            val tooMuch = bid("902", "Night Test", "close", "${start.toInt() + 10}")
            assertEquals("Insufficient balance", tooMuch.message)
            // Dawn Test's open session is already closed, so this bid is refused.
            val closed = bid("901", "Dawn Test", "open", "10")
            assertFalse(closed.success)
            assertTrue(closed.message!!.contains("closed"))
            // The close bid of 10 is accepted. The balance then falls by exactly 10, so the
            // refused bids charged nothing.
            assertTrue(bid("902", "Night Test", "close", "10").success)
            assertEquals(start - 10, balance(mobile), 0.001)

            // The single close bid on "7" makes "7" the only used close digit and leaves the open
            // list empty.
            val used = api.getUsedDigits(mapOf("mobile" to mobile, "game_name" to "Night Test", "game_type" to "1")).body()!!.data!!
            assertEquals(listOf<String>(), used.openDigits)
            assertEquals(listOf("7"), used.closeDigits)
        } finally {
            // Restoring the file even when an assertion fails keeps the added games out of other
            // tests.
            Files.writeString(TestBackend.data(), saved)
        }
    }
}
