/*
 * Shows the starline markets as a two-column grid of cards, each with its open time, its open
 * result and a running or closed state with a play button. onCreate binds the views and starts
 * three independent IO coroutines: wallet balance, game list and recent results. Results are
 * indexed in resultsByName by a lowercased, whitespace-free game name, and each card looks its
 * game up there when the game carries no result of its own. Every view update is switched back to
 * Dispatchers.Main, and failed game or result loads are retried. A closed card's play action ends
 * in a toast, an open one in openGamePlay, which launches GamePlayActivity.
 */
package com.om999.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.om999.R
import com.om999.network.Game
import com.om999.network.ResultItem
import com.om999.network.RetrofitClient
import com.om999.util.PrefManager
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StarlineActivity : BaseLocaleActivity() {

    private lateinit var prefManager: PrefManager

    lateinit var rvGames: RecyclerView

    lateinit var tvEmpty: TextView

    lateinit var tvWalletBalance: TextView

    /**
     * Inner adapter, so its holders read resultsByName and normalizeName of this activity.
     */
    val adapter = StarlineGamesAdapter()

    /**
     * Keys come from normalizeName(gameName); when two results normalize to the same key, the
     * later one in the response wins.
     */
    val resultsByName = mutableMapOf<String, ResultItem>()

    // khud se time parse (LocalTime.parse + DateTimeFormatter)
    private val tf12 = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
    /**
     * parseTime uppercases its input before parsing, so "9:30 am" matches tf12 as well as "9:30
     * AM".
     */
    private val tf24 = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starline)

        prefManager = PrefManager(this)

        findViewById<View>(R.id.btnBack).setOnClickListener(ScreenClickListener(this, 13))

        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        tvEmpty = findViewById(R.id.tvEmpty)
        rvGames = findViewById(R.id.rvStarlineGames)

        rvGames.layoutManager = GridLayoutManager(this, 2)
        rvGames.adapter = adapter

        findViewById<View>(R.id.tabHistory).setOnClickListener {
            startActivity(Intent(this, WinningActivity::class.java))
        }
        findViewById<View>(R.id.tabNotifications).setOnClickListener(DialogClickListener(this, 10))

        // The three loads finish in no fixed order, so cards can bind before results arrive;
        // loadResults rebinds them once its map is filled.
        fetchWallet()
        loadGames()
        loadResults()
    }

    private fun fetchWallet() {
        // Without a stored mobile no request is made and the balance keeps its layout text.
        val mobile = prefManager.getMobile() ?: return

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val res = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
                if (res.isSuccessful) {
                    // A null body, data or balance shows "0"; a balance of " 125.50 " shows as
                    // ₹125.50. Failed responses and exceptions leave the text unchanged.
                    val bal = (res.body()?.data?.balance ?: "0").trim()
                    withContext(Dispatchers.Main) {
                        tvWalletBalance.text = "\u20b9$bal"
                    }
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * retry counts earlier attempts; with retries at 0 through 3 there are at most four requests,
     * 1.5 s apart, and after the last failure the screen is left as it was.
     */
    private fun loadGames(retry: Int = 0) {

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val res = RetrofitClient.apiService.getGames(mapOf("market_type" to "starline"))
                val body = res.body()

                if (res.isSuccessful && body?.success == true) {
                    // If success is true but data is null, the !! throws and the catch below
                    // treats it as a failure and retries.
                    val games = body.data!!.games
                    withContext(Dispatchers.Main) {
                        adapter.setGames(games)
                        // An empty list shows tvEmpty in place of the grid.
                        tvEmpty.visibility = if (games.isEmpty()) View.VISIBLE else View.GONE
                        rvGames.visibility = if (games.isEmpty()) View.GONE else View.VISIBLE
                    }
                } else {
                    if (retry < 3) {
                        delay(1500)
                        // This coroutine ends here; the next attempt launches its own IO
                        // coroutine.
                        withContext(Dispatchers.Main) { loadGames(retry + 1) }
                    }
                }

            } catch (_: Exception) {
                if (retry < 3) {
                    delay(1500)
                    withContext(Dispatchers.Main) { loadGames(retry + 1) }
                }
            }
        }
    }

    private fun loadResults(retry: Int = 0) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Sends limit "200" with the request.
                val r = RetrofitClient.apiService.getResults(mapOf("limit" to "200"))
                val body = r.body()
                if (r.isSuccessful && body?.success == true) {
                    withContext(Dispatchers.Main) {
                        // Clearing and refilling on Main means bind, also on Main, never sees a
                        // half-built map.
                        resultsByName.clear()
                        r.body()?.data?.results?.forEach {
                            val key = normalizeName(it.gameName)
                            // Null or blank names would all collapse to "" and are skipped.
                            if (key.isNotEmpty()) resultsByName[key] = it
                        }
                        // Rebinds every card so open results and closed states from this fetch
                        // appear.
                        adapter.notifyDataSetChanged()
                    }
                } else if (retry < 3) {
                    delay(1500)
                    withContext(Dispatchers.Main) { loadResults(retry + 1) }
                }
            } catch (_: Exception) {
                if (retry < 3) {
                    delay(1500)
                    withContext(Dispatchers.Main) { loadResults(retry + 1) }
                }
            }
        }
    }

    private fun normalizeName(s: String?): String {
        return (s ?: "")
            .lowercase()
            .trim()
            .replace(Regex("\\s+"), "")
    }

    inner class StarlineGamesAdapter : RecyclerView.Adapter<StarlineGamesAdapter.VH>() {

        /**
         * The adapter's own list; setGames replaces it wholesale and rebinds everything.
         */
        private val games = mutableListOf<Game>()

        fun setGames(list: List<Game>) {
            games.clear()
            games.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_starline_card, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.bind(games[position])
        }

        override fun getItemCount(): Int = games.size

        inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val tvTime: TextView = itemView.findViewById(R.id.tvStarlineTime)
            private val tvResult: TextView = itemView.findViewById(R.id.tvStarlineResult)
            private val tvStatus: TextView = itemView.findViewById(R.id.tvStarlineStatus)
            private val dotStatus: View = itemView.findViewById(R.id.dotStatus)
            private val btnPlay: TextView = itemView.findViewById(R.id.btnStarlinePlay)

            fun bind(game: Game) {
                // first line = ONLY open time
                tvTime.text = game.openTime

                // result line = open panna-open digit
                val key = normalizeName(game.gameName)
                // Null when no fetched result has a matching name.
                val liveResult = resultsByName[key]

                // The game's own value is used whenever it is non-null; liveResult is read only
                // when it is null. Blank or placeholder values fall back to stars: "123" and "6"
                // show "123-6", nothing shows "***-*".
                val rPanna = ((game.result?.openPanna ?: liveResult?.openPanna)?.takeIf { it.isNotBlank() && it != "---" } ?: "***")
                val rDigit = ((game.result?.openDigit ?: liveResult?.openDigit)?.takeIf { it.isNotBlank() && it != "-" } ?: "*")
                tvResult.text = "$rPanna-$rDigit"

                // Closed if close digit exists; blank or the "-" placeholder means it doesn't
                val isClosed = (game.result?.closeDigit ?: liveResult?.closeDigit).let { !it.isNullOrBlank() && it != "-" }

                // Both branches set the same five properties, so a recycled holder keeps nothing
                // from the card it showed before.
                if (isClosed) {
                    tvStatus.text = getString(R.string.market_status_closed)
                    tvStatus.setTextColor(ContextCompat.getColor(this@StarlineActivity, R.color.red))
                    dotStatus.setBackgroundResource(R.drawable.btn_play_closed_red)
                    btnPlay.text = getString(R.string.starline_status_closed)
                    btnPlay.setBackgroundResource(R.drawable.btn_play_closed_red)
                } else {
                    tvStatus.text = getString(R.string.game_status_running)
                    tvStatus.setTextColor(ContextCompat.getColor(this@StarlineActivity, R.color.green))
                    dotStatus.setBackgroundResource(R.drawable.btn_play_now_green)
                    btnPlay.text = getString(R.string.starline_play_game)
                    btnPlay.setBackgroundResource(R.drawable.btn_play_now_green)
                }

                btnPlay.setTextColor(Color.WHITE)

                // The enabled flag is the inverse of isClosed.
                btnPlay.setOnClickListener(GameClickListener(!isClosed, this@StarlineActivity, game, 1))
            }

        }
    }

    companion object {
        @JvmStatic
        fun onPlayClicked(enabled: Boolean, activity: StarlineActivity, game: Game, view: View) {
            // starline: no close session-only, only OPEN or CLOSE
            if (!enabled) {
                // A closed market gets only a toast; nothing is launched.
                Toast.makeText(activity, "Market is currently closed", Toast.LENGTH_SHORT).show()
            } else {
                activity.openGamePlay(game)
            }
        }

        @JvmStatic
        fun onNotificationsClicked(activity: StarlineActivity, view: View) {
            activity.startActivity(Intent(activity, NotificationsActivity::class.java))
        }

        @JvmStatic
        fun onBackClicked(activity: StarlineActivity, view: View) = activity.finish()
    }

    /**
     * Starts GamePlayActivity with the game's id, name, open and close times, close_session_only
     * false and is_starline true.
     */
    internal fun openGamePlay(game: Game, closeSessionOnly: Boolean = false) {
        val intent = Intent(this, GamePlayActivity::class.java).apply {
            putExtra("game_id", game.id)
            putExtra("game_name", game.gameName)
            putExtra("open_time", game.openTime)
            putExtra("close_time", game.closeTime)
            putExtra("close_session_only", false)
            putExtra("is_starline", true)
        }
        startActivity(intent)
    }

    /**
     * Open is before the open time, CloseSessionOnly between open and close, Closed after close.
     */
    enum class MarketState { Open, CloseSessionOnly, Closed }

    /**
     * Times are placed on now's date; a close not after the open is moved to the next day. With
     * open 23:00, close 01:00 and now 23:30, the close becomes 01:00 tomorrow, now is past the
     * open, and the result is CloseSessionOnly. An unparsable time skips its check.
     */
    private fun determineStarlineState(
        game: Game,
        closeSessionOnly: Boolean = false,
        isClosed: Boolean = false,
        now: LocalDateTime = LocalDateTime.now()
    ): MarketState {

        // An explicit closed flag wins over any time comparison.
        if (isClosed) return MarketState.Closed

        // Here the open time only serves to detect an overnight close; the state is Closed once
        // now reaches the close, otherwise CloseSessionOnly.
        if (closeSessionOnly) {
            val today = now.toLocalDate()
            val close = parseTime(game.closeTime)?.let { LocalDateTime.of(today, it) }
            val open = parseTime(game.openTime)?.let { LocalDateTime.of(today, it) }

            val closeDt = if (open != null && close != null && !close.isAfter(open)) close.plusDays(1) else close
            if (closeDt != null && !now.isBefore(closeDt)) return MarketState.Closed
            return MarketState.CloseSessionOnly
        }

        val today = now.toLocalDate()
        val open = parseTime(game.openTime)?.let { LocalDateTime.of(today, it) }
        val close = parseTime(game.closeTime)?.let { LocalDateTime.of(today, it) }

        val closeAdj = if (open != null && close != null && !close.isAfter(open)) close.plusDays(1) else close
        // now exactly at the close already counts as Closed.
        if (closeAdj != null && !now.isBefore(closeAdj)) return MarketState.Closed
        if (open != null && !now.isBefore(open)) return MarketState.CloseSessionOnly

        return MarketState.Open
    }

    /**
     * Tries the 12-hour pattern first and falls back to 24-hour, so "21:15" fails tf12 and parses
     * with tf24; null, blank or unmatched input gives null.
     */
    private fun parseTime(s: String?): LocalTime? {
        val raw = (s ?: "").trim().uppercase(Locale.ENGLISH)
        if (raw.isEmpty()) return null
        return try {
            LocalTime.parse(raw, tf12)
        } catch (_: Exception) {
            try { LocalTime.parse(raw, tf24) } catch (_: Exception) { null }
        }
    }
}
