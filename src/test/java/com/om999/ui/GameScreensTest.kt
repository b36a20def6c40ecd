/*
 * Robolectric tests for the game-play and bet screens. Each test checks the screen's toasts and
 * text and then queries the server for the wallet balance and the used close digits, so the
 * assertions rest on what was actually placed. setUp saves the backend data file, adds games 911
 * and 912 to games.main, writes the file back and signs in a new user who starts with 50. tearDown
 * writes the saved text back so the added games do not reach other test classes. The last test
 * checks PanaRules and PanaComparator directly, with no screen.
 */
package com.om999.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.om999.R
import com.om999.TestBackend
import com.om999.network.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.nio.file.Files
import java.time.Duration

/** Game 911's close session is open all day; game 912's sessions have always closed. */
@RunWith(RobolectricTestRunner::class)
class GameScreensTest {
    private val api get() = RetrofitClient.apiService
    private lateinit var saved: String
    private lateinit var mobile: String

    @Before
    fun setUp() {
        // saved holds the untouched file text that tearDown restores.
        saved = Files.readString(TestBackend.data())
        val data = Gson().fromJson(saved, JsonObject::class.java)
        for (game in listOf("""{"id":911,"game_name":"Late Test","open_time":"11:59 PM","close_time":"11:58 PM"}""",
                """{"id":912,"game_name":"Closed Test","open_time":"12:00 AM","close_time":"12:00 AM"}"""))
            // Both games are appended to games.main in the stored data.
            data.getAsJsonObject("games").getAsJsonArray("main").add(Gson().fromJson(game, JsonObject::class.java))
        Files.writeString(TestBackend.data(), data.toString())
        mobile = TestBackend.signInNewUser("Game")
    }

    @After
    fun tearDown() {
        Files.writeString(TestBackend.data(), saved)
    }

    /**
     * Defaults to game 911 in close-only mode. The name is picked by id, so every id except 911
     * gets "Closed Test".
     */
    private fun extras(id: Int = 911, closeOnly: Boolean = true) = Intent().putExtra("game_id", id)
        .putExtra("game_name", if (id == 911) "Late Test" else "Closed Test").putExtra("close_session_only", closeOnly)

    private fun <T : Activity> start(cls: Class<T>, intent: Intent = extras()) = Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Reads the balance from the server, not the screen. The !! operators make a failed call fail
     * the test.
     */
    private fun balance() = runBlocking { api.getWalletBalance(mapOf("mobile" to mobile)).body()!!.data!!.balance!!.toDouble() }

    /**
     * Close-session digits already used on "Late Test" for a game type. These tests pass 1 for
     * single digits, 2 for jodis, 3 for panas and 4 for full sangam.
     */
    private fun usedClose(type: String) = runBlocking {
        api.getUsedDigits(mapOf("mobile" to mobile, "game_name" to "Late Test", "game_type" to type)).body()!!.data!!.closeDigits
    }

    private fun BetActivity.enter(digits: String, amount: String) {
        etDigits.setText(digits)
        etAmount.setText(amount)
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Idles the looper 100 ms so the list has laid out its children, then reads child i by layout
     * order, not by adapter position.
     */
    private fun BetActivity.item(i: Int): View {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return rvItems.getChildAt(i)
    }

    /**
     * Waits for the bet screen to finish after a successful submit, then checks the toast it left.
     */
    private fun BetActivity.placed(toast: String) {
        TestBackend.waitFor { isFinishing }
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
    }

    private fun waitForToast(text: String) = TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun gamePlayRefreshesTheBalanceOnReturnAndOpensBetScreensWithTheExtras() {
        val controller = Robolectric.buildActivity(GamePlayActivity::class.java, extras()).setup()
        val a = controller.get()
        // Waits for the starting balance of 50. A success deposit of 100 followed by pause and
        // resume must refresh it to 150.
        TestBackend.waitFor { a.tvBalance.text == "₹50.00" }
        runBlocking { api.createDeposit(mapOf("mobile" to mobile, "amount" to "100", "utr" to "G$mobile", "status" to "success")) }
        controller.pause().resume()
        TestBackend.waitFor { a.tvBalance.text == "₹150.00" }
        // The second entry in llScreens opens the jodi screen, and the game id and close-only flag
        // are passed on to it.
        a.findViewById<LinearLayout>(R.id.llScreens).getChildAt(1).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(JodiActivity::class.java.name, next.component!!.className)
        assertEquals(911, next.getIntExtra("game_id", 0))
        assertTrue(next.getBooleanExtra("close_session_only", false))
    }

    @Test
    fun singleDigitRefusesAWrongDigitAndPlacesEachEnteredDigit() {
        val a = start(SingleDigitActivity::class.java)
        // "12" is not a single digit, so the whole entry is refused. "3 7" then places two bids of
        // 10, taking the balance from 50 to 30.
        a.enter("3 12", "10")
        a.click(R.id.btnSubmit)
        assertEquals("Enter valid digits", ShadowToast.getTextOfLatestToast())
        a.enter("3 7", "10")
        a.click(R.id.btnSubmit)
        a.placed("2 bids placed successfully!")
        assertEquals(30.0, balance(), 0.001)
        assertEquals(listOf("3", "7"), usedClose("1"))
    }

    @Test
    fun closeSessionOnlyOffersOnlyTheCloseSessionAndSingleDigitGoesBack() {
        val a = start(SingleDigitActivity::class.java)
        // In close-only mode the open button is hidden and the session is preset to close.
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnOpen).visibility)
        assertEquals("close", a.session)
        a.click(R.id.btnBack)
        assertTrue(a.isFinishing)
    }

    @Test
    fun jodiSubmitPlacesEachEnteredJodiAndDebitsTheBalance() {
        val a = start(JodiActivity::class.java)
        a.enter("12 34", "10")
        a.click(R.id.btnSubmit)
        a.placed("2 bids placed successfully!")
        assertEquals(30.0, balance(), 0.001)
        assertEquals(listOf("12", "34"), usedClose("2"))
    }

    @Test
    fun serverRefusesClosedSessionAndAboveBalanceBidsAndTheScreenShowsWhy() {
        // Game 912 with close-only off tries the open session, and the server refuses it.
        val gali = start(MainGaliDisawarActivity::class.java, extras(912, closeOnly = false))
        gali.enter("12", "10")
        gali.click(R.id.btnSubmit)
        waitForToast("Bidding is closed for the open session")
        val jodi = start(JodiActivity::class.java)
        // 60 is more than the balance of 50. The server refuses, the screen stays open and the
        // balance is unchanged.
        jodi.enter("12", "60")
        jodi.click(R.id.btnSubmit)
        waitForToast("Insufficient balance")
        assertFalse(jodi.isFinishing)
        assertEquals(50.0, balance(), 0.001)
    }

    @Test
    fun jodiBulkAddsAndClearsBidsThenSubmitsThem() {
        val a = start(JodiBulkActivity::class.java)
        a.enter("11", "10")
        a.click(R.id.btnAdd)
        // Clear drops the earlier 11, so only 22 and 33 are listed and sent.
        a.click(R.id.btnClear)
        a.enter("22 33", "10")
        a.click(R.id.btnAdd)
        assertEquals("22   ₹10\n33   ₹10", a.tvBids.text.toString())
        a.click(R.id.btnSubmit)
        a.placed("2 bids placed successfully!")
        assertEquals(listOf("22", "33"), usedClose("2"))
    }

    @Test
    fun fullSangamRemovesABidAndSubmitsTheRest() {
        val a = start(FullSangamActivity::class.java)
        a.enter("123-456", "10")
        a.click(R.id.btnAdd)
        a.enter("505-321", "10")
        a.click(R.id.btnAdd)
        // Removing row 0 drops 123-456. The remaining 505-321 is stored normalized as 550-123.
        a.item(0).findViewById<View>(R.id.btnRemove).performClick()
        a.click(R.id.btnSubmit)
        a.placed("1 bids placed successfully!")
        assertEquals(listOf("550-123"), usedClose("4"))
    }

    @Test
    fun pannaSuggestionFillsTheEntryAndSubmitPlacesIt() {
        val a = start(PannaActivity::class.java)
        a.enter("12", "10")
        // Typing "12" shows suggestion chips, and chip 1 holds 123, which fills the entry.
        val chip = a.item(1) as TextView
        chip.performClick()
        assertEquals("123", a.etDigits.text.toString())
        a.click(R.id.btnSubmit)
        a.placed("1 bids placed successfully!")
        assertEquals(listOf("123"), usedClose("3"))
    }

    @Test
    fun doublePanaBulkPlacesThePickedChipsWithTheAmount() {
        val a = start(DoublePanaBulkActivity::class.java)
        // The first chip is 112. One bid of 10 takes the balance from 50 to 40.
        a.item(0).performClick()
        a.etAmount.setText("10")
        a.click(R.id.btnSubmit)
        a.placed("1 bids placed successfully!")
        assertEquals(40.0, balance(), 0.001)
        assertEquals(listOf("112"), usedClose("3"))
    }

    @Test
    fun singlePanaBulkChipsToggleAndThePickedArePlaced() {
        val a = start(SinglePanaBulkActivity::class.java)
        // Chip 1 is tapped twice, which toggles it off, so only chip 0 (123) is placed.
        a.item(0).performClick()
        a.item(1).performClick()
        a.item(1).performClick()
        a.etAmount.setText("10")
        a.click(R.id.btnSubmit)
        a.placed("1 bids placed successfully!")
        assertEquals(listOf("123"), usedClose("3"))
    }

    @Test
    fun spdptpShowsUsedDigitsRefusesAboveBalanceAndPlacesEverySortedPana() {
        // The bid on 128 costs 10 and the deposit adds 500, giving 540. The screen must then list
        // 128 as already played.
        runBlocking { api.placeBid(mapOf("mobile" to mobile, "game_id" to "911", "game_name" to "Late Test", "game_type" to "3",
            "session" to "close", "digits" to "128", "amount" to "10")) }
        runBlocking { api.createDeposit(mapOf("mobile" to mobile, "amount" to "500", "utr" to "S$mobile", "status" to "success")) }
        val a = start(SPDPTPActivity::class.java)
        TestBackend.waitFor { a.tvBalance.text == "₹540" && a.tvBids.text.startsWith("Already played: 128") }
        a.enter("1", "30")
        assertEquals(listOf("100   DP", "119   DP", "128   SP"), a.tvBids.text.lines().subList(1, 4))
        a.click(R.id.btnSubmit)
        // 22 panas at 30 each is 660, more than 540, so the screen refuses locally and shows the
        // available balance.
        assertEquals("Insufficient balance. Available: ₹540.00", ShadowToast.getTextOfLatestToast())
        a.etAmount.setText("10")
        a.click(R.id.btnSubmit)
        // At 10 each, the 22 panas cost 220, leaving 320.
        a.placed("22 bids placed successfully!")
        assertEquals(320.0, balance(), 0.001)
    }

    @Test
    fun spdptpShowsTheRefusalAndStaysOpenWhenBidsFail() {
        val a = start(SPDPTPActivity::class.java, extras(912, closeOnly = false))
        // Waits for the balance to load so the refusal below is about the amount. An amount of 1
        // is under the minimum and the screen stays open.
        TestBackend.waitFor { a.currentBalance == 50.0 }
        a.enter("0", "1")
        a.click(R.id.btnSubmit)
        waitForToast("Minimum bid amount is ₹10")
        assertFalse(a.isFinishing)
    }

    @Test
    fun motorTogglesSessionsClearsTheEntryAndAddsItsPanasAsBids() {
        val a = start(MotorActivity::class.java, extras(closeOnly = false))
        // Returns the tint of the open and close buttons, in that order.
        fun drawn() = listOf(R.id.btnOpen, R.id.btnClose).map { a.findViewById<View>(it).backgroundTintList!!.defaultColor }
        val (green, off) = listOf(R.color.green, R.color.bet_off).map(a::getColor)
        a.click(R.id.btnClose)
        assertEquals(listOf(off, green), drawn())
        a.click(R.id.btnOpen)
        assertEquals(listOf(green, off), drawn())
        assertEquals("open", a.session)
        a.enter("1234", "10")
        // Clear empties both the digits and the amount.
        a.click(R.id.btnClear)
        assertEquals("", a.etDigits.text.toString() + a.etAmount.text)
        a.click(R.id.btnClose)
        a.enter("1234", "10")
        // Digits 1234 give the four 3-digit combinations 123, 124, 134 and 234. btnAdd places them
        // at once, as four bids of 10.
        a.click(R.id.btnAdd)
        a.placed("4 bids placed successfully!")
        assertEquals(listOf("123", "124", "134", "234"), usedClose("3"))
    }

    @Test
    fun panaAndJodiRulesAndComparatorOrder() {
        // Normalizing sorts the digits with 0 last, so "012" becomes "120". Inputs that are not
        // three digits give null.
        assertEquals("120", PanaRules.pana("012"))
        assertNull(PanaRules.pana("12"))
        // The type comes from the count of distinct digits. The pana digit is the digit sum mod
        // 10: 1+2+8=11 gives 1, and 5+5+0=10 gives 0.
        assertEquals(listOf("SP", "DP", "TP"), listOf("128", "550", "777").map(PanaRules::type))
        assertEquals(listOf(1, 0), listOf("128", "550").map(PanaRules::digit))
        // There are 220 panas in all: 120 SP, 90 DP and 10 TP.
        assertEquals(listOf(220, 120, 90, 10), listOf(PanaRules.all.size) + listOf("SP", "DP", "TP").map { PanaRules.of(it).size })
        assertEquals("12", PanaRules.jodi("12"))
        assertNull(PanaRules.jodi("123"))
        // Each half of a sangam is normalized on its own. "12-345" is null because its first half
        // is only two digits.
        assertEquals("550-123", PanaRules.sangam("505-321"))
        assertNull(PanaRules.sangam("12-345"))
        val sorted = listOf(PanaWithType("777", "TP"), PanaWithType("128", "SP"), PanaWithType("100", "DP")).sortedWith(PanaComparator())
        assertEquals(listOf("100", "128", "777"), sorted.map { it.pana })
    }
}
