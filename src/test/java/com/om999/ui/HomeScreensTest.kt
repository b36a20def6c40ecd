/*
 * Robolectric tests for the home and starline screens, plus direct checks of determineMarketState,
 * result merging and the retry limit on the results fetch. setUp puts three test games at the
 * front of games.main, appends two starline results with irregular names, writes the file and
 * signs in a new user. tearDown restores the original file. The cards helper waits for a list to
 * load and lays it out so every item view can be read by position.
 */
package com.om999.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.om999.R
import com.om999.TestBackend
import com.om999.network.Game
import com.om999.network.ResultItem
import com.om999.network.ResultsData
import com.om999.network.ResultsResponse
import com.om999.network.RetrofitClient
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.nio.file.Files
import java.time.Duration
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.concurrent.atomic.AtomicInteger

/** Test games: 921 is Open and 922 CloseSessionOnly all day (but the last minutes), 923 always Closed. */
@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {
    private lateinit var saved: String
    private lateinit var mobile: String

    @Before
    fun setUp() {
        saved = Files.readString(TestBackend.data())
        val data = Gson().fromJson(saved, JsonObject::class.java)
        val main = JsonArray()
        // Each entry is split into id, name, open time and close time.
        listOf("921,Open Test,11:58 PM,11:59 PM", "922,Close Test,12:00 AM,11:59 PM", "923,Shut Test,12:00 AM,12:00 AM").forEach {
            val (id, name, open, close) = it.split(",")
            main.add(Gson().toJsonTree(mapOf("id" to id.toInt(), "game_name" to name, "open_time" to open, "close_time" to close)))
        }
        // The original games follow the three test games, so those three are cards 0 to 2.
        main.addAll(data.getAsJsonObject("games").getAsJsonArray("main"))
        data.getAsJsonObject("games").add("main", main)
        // These names differ in case and spacing, and the second result has dashes where digits
        // would be.
        data.getAsJsonArray("results").add(Gson().toJsonTree(mapOf("game_name" to "star 1:00pm", "open_panna" to "111", "open_digit" to "3", "close_digit" to "5")))
        data.getAsJsonArray("results").add(Gson().toJsonTree(mapOf("game_name" to "Star 4:00 PM", "open_panna" to "---", "open_digit" to "-", "close_digit" to "-")))
        Files.writeString(TestBackend.data(), data.toString())
        mobile = TestBackend.signInNewUser("Home")
    }

    @After
    fun tearDown() {
        Files.writeString(TestBackend.data(), saved)
    }

    /**
     * Waits until the adapter has count items and ready() holds. It then lays out at an exact 1080
     * by 20000 so every position has a bound holder.
     */
    private fun cards(rv: RecyclerView, count: Int, ready: () -> Boolean = { true }): List<View> {
        TestBackend.waitFor { rv.adapter?.itemCount == count && ready() }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until count).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun homeShowsMarketsAndOpensGamePlay() {
        // 921 opens at 11:58 PM: in a day's last minutes no market is Open, so the test waits for the next day.
        val left = Duration.between(LocalTime.now(), LocalTime.MAX)
        if (left < Duration.ofMinutes(3)) Thread.sleep(left.toMillis() + 1000)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Nine cards: the three test games plus six from the stored data. The fourth card is the
        // first stored game.
        val (open, closeOnly, shut, sunrise) = cards(home.findViewById(R.id.rvGames), 9) { home.resultsByName.isNotEmpty() }
        assertEquals(listOf("Market Open", "Running for Close", "Market Closed"), listOf(open, closeOnly, shut).map { text(it, R.id.tvGameStatus) })
        assertEquals("123-68-459", text(sunrise, R.id.tvGameResult))

        open.performClick()
        var started = shadowOf(home).nextStartedActivity
        assertEquals(GamePlayActivity::class.java.name, started.component!!.className)
        assertEquals(921, started.getIntExtra("game_id", 0))
        assertEquals("11:58 PM", started.getStringExtra("open_time"))
        // An open market passes close_session_only false, while the close-only card sets it to
        // true.
        assertEquals(false, started.getBooleanExtra("close_session_only", true))
        closeOnly.findViewById<View>(R.id.btnPlay).performClick()
        started = shadowOf(home).nextStartedActivity
        assertEquals(922, started.getIntExtra("game_id", 0))
        assertEquals(true, started.getBooleanExtra("close_session_only", false))
        shut.performClick()
        // A closed market starts nothing and only shows a toast.
        assertNull(shadowOf(home).nextStartedActivity)
        assertEquals("Market is currently closed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun homeShowsBalanceBadgeNoticeAndButtons() {
        runBlocking {
            // A deposit of 1000 on top of 50 gives a home balance shown as ₹1,050, with grouping
            // and no decimals.
            RetrofitClient.apiService.createDeposit(mapOf("mobile" to mobile, "amount" to "1000", "utr" to "U$mobile", "status" to "success"))
        }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        TestBackend.waitFor {
            text(home.window.decorView, R.id.tvWalletBalance) == "₹1,050" && text(home.window.decorView, R.id.tvNotificationBadge) == "1" &&
                text(home.window.decorView, R.id.tvNotice).startsWith("Welcome!") && home.shareLink.isNotEmpty()
        }
        assertEquals("₹1,050", text(home.window.decorView, R.id.tvDrawerBalance))
        assertEquals("https://t.me/example_support", home.telegramLink)
        assertEquals("https://example.com/app", home.shareLink)

        val drawer = home.findViewById<DrawerLayout>(R.id.drawerLayout)
        // Advances the looper a second, calls computeScroll so the drawer can finish moving, then
        // runs whatever that posted.
        fun settle() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            drawer.computeScroll()
            shadowOf(Looper.getMainLooper()).idle()
        }
        home.findViewById<View>(R.id.btnMenu).performClick()
        settle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        home.findViewById<View>(R.id.btnWallet).performClick()
        assertEquals(WalletActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        drawer.closeDrawers()
        settle()
        // With the drawer closed, back opens the exit dialog, and Stay keeps the screen open.
        home.onBackPressedDispatcher.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btnExitStay).performClick()
        assertTrue(!dialog.isShowing && !home.isFinishing)
    }

    @Test
    fun starlineListsGamesAndPlays() {
        val star = Robolectric.buildActivity(StarlineActivity::class.java).setup().get()
        // Five starline cards. The wait also covers results and the balance, shown here with two
        // decimals.
        val c = cards(star.findViewById(R.id.rvStarlineGames), 5) {
            star.resultsByName.isNotEmpty() && text(star.window.decorView, R.id.tvWalletBalance) == "₹50.00"
        }
        assertEquals("Market Closed", text(c[1], R.id.tvStarlineStatus))
        assertEquals("236-1", text(c[0], R.id.tvStarlineResult))
        assertEquals("***-* Running for Close", text(c[2], R.id.tvStarlineResult) + " " + text(c[2], R.id.tvStarlineStatus))
        c[0].findViewById<View>(R.id.btnStarlinePlay).performClick()
        val started = shadowOf(star).nextStartedActivity
        assertEquals(GamePlayActivity::class.java.name, started.component!!.className)
        assertEquals(101, started.getIntExtra("game_id", 0))
        assertTrue(started.getBooleanExtra("is_starline", false))
        c[1].findViewById<View>(R.id.btnStarlinePlay).performClick()
        assertEquals("Market is currently closed", ShadowToast.getTextOfLatestToast())
        star.findViewById<View>(R.id.tabNotifications).performClick()
        assertEquals(NotificationsActivity::class.java.name, shadowOf(star).nextStartedActivity.component!!.className)
        star.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(star.isFinishing)
    }

    @Test
    fun marketStateAcrossTimesAndFormats() {
        fun state(open: String, close: String, h: Int, m: Int = 0) =
            determineMarketState(Game(1, "G", open, close, null), LocalDateTime.of(2024, 5, 10, h, m))
        // Before the open time the state is Open, from the open time it is CloseSessionOnly, and
        // from the close time it is Closed.
        assertEquals(MarketState.Open, state("10:00 AM", "11:00 AM", 9, 59))
        assertEquals(MarketState.CloseSessionOnly, state("10:00 AM", "11:00 AM", 10))
        assertEquals(MarketState.Closed, state("10:00 AM", "11:00 AM", 11))
        // A close time earlier than the open time spans midnight: 20:00 is Open and 23:30 is
        // close-only.
        assertEquals(MarketState.Open, state("9:00 PM", "2:00 AM", 20))
        assertEquals(MarketState.CloseSessionOnly, state("9:00 PM", "2:00 AM", 23, 30))
        // Each form must parse as 21:30. The form is passed as the assertion message so a failure
        // names it.
        for (form in listOf("9:30 PM", "09:30 pm", "9:30pm", " 9:30  PM ", "21:30", "21:30:00", "9:30:00 PM")) {
            assertEquals(form, MarketState.Open, state(form, "23:00", 21, 29))
            assertEquals(form, MarketState.CloseSessionOnly, state(form, "23:00", 21, 30))
        }
    }

    @Test
    fun resultsMergeByNormalizedName() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val rv = home.findViewById<RecyclerView>(R.id.rvGames)
        // Waits for the screen's own load so it cannot overwrite the games and results set below.
        cards(rv, 9) { home.resultsByName.isNotEmpty() }
        home.gamesAdapter.updateGames(listOf(Game(7, "Day  GAME", "10:00 AM", "11:00 AM", null)))
        // Both names normalize to "daygame", and the later item is shown. Open panna 123, digits 6
        // and 8 and close panna 459 give 123-68-459.
        home.processResults(ResultsResponse(true, null, ResultsData(listOf(
            ResultItem(" day game ", "100", "1", "", ""), ResultItem("DAYGAME", "123", "6", "459", "8")))))
        assertEquals(setOf("daygame"), home.resultsByName.keys)
        assertEquals("123-68-459", text(cards(rv, 1)[0], R.id.tvGameResult))
    }

    @Test
    fun resultsFetchStopsAfterMaxRetries() {
        // A local server answers 500 to every path and counts only the requests ending in
        // /results.
        val hits = AtomicInteger()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            if (ex.requestURI.path.endsWith("/results")) hits.incrementAndGet()
            ex.sendResponseHeaders(500, -1)
            ex.close()
        }
        server.start()
        // Saves the API URL property and points it at the local server, then restores it in
        // finally.
        val url = System.getProperty("om999.api.url")
        try {
            System.setProperty("om999.api.url", "http://127.0.0.1:${server.address.port}/")
            Robolectric.buildActivity(HomeActivity::class.java).setup()
            TestBackend.waitFor(10_000) { hits.get() == 4 }
            // Idles about 2 more seconds (40 × 50 ms) to show that no fifth request follows the
            // fourth.
            repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
            assertEquals(4, hits.get())
        } finally {
            System.setProperty("om999.api.url", url)
            server.stop(0)
        }
    }
}
