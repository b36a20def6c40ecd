/*
 * Home screen: a drawer, main-market game cards with their latest results and playable state, a
 * wallet balance, a notice marquee and an unread badge. onCreate starts one load each for games,
 * results, settings and contact info. onResume reloads the wallet and badge and posts a 30 s
 * refresh, which onPause removes. Loads run on the IO dispatcher and switch to Main before
 * touching views. After a failure, retryOrFinish waits 1.5 s and hands the current count to a
 * retry helper while the count is below maxRetries.
 */
package com.om999.ui

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.om999.R
import com.om999.network.Game
import com.om999.network.ResultItem
import com.om999.network.ResultsResponse
import com.om999.network.RetrofitClient
import com.om999.network.SettingsData
import com.om999.util.PrefManager
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeActivity : BaseLocaleActivity() {

    /**
     * retryOrFinish schedules a retry while the count is 0, 1 or 2; at 3 or more it runs the done
     * callback instead.
     */
    private val maxRetries = 3
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared instance, so removeCallbacks in onPause cancels exactly what onResume posted; a
     * new instance each time could not be removed.
     */
    private val refreshRunnable = ActivityRunnable(this, 2)
    private lateinit var prefManager: PrefManager
    private lateinit var drawer: DrawerLayout
    private lateinit var tvNotice: TextView
    private lateinit var tvBadge: TextView
    lateinit var tvWalletBalance: TextView

    val gamesAdapter = GamesAdapter(this)
    val resultsByName = mutableMapOf<String, ResultItem>()

    var shareLink = ""
    var whatsappNumber = ""
    var phoneNumber = ""
    var telegramLink = ""
    /**
     * updateMarquee reads this; when it yields no visible text, the marquee is hidden.
     */
    var noticeBoardText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        prefManager = PrefManager(this)
        drawer = findViewById(R.id.drawerLayout)
        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        tvNotice = findViewById(R.id.tvNotice)
        tvBadge = findViewById(R.id.tvNotificationBadge)
        NavDrawerSetup.setup(this, drawer, R.id.nav_home)

        findViewById<View>(R.id.btnMenu).setOnClickListener(HomeClickListener(this, 0))
        findViewById<View>(R.id.btnWallet).setOnClickListener(HomeClickListener(this, 1))
        findViewById<View>(R.id.btnNotifications).setOnClickListener {
            startActivity(Intent(this, NotificationsActivity::class.java))
        }
        findViewById<View>(R.id.btnStarline).setOnClickListener {
            startActivity(Intent(this, StarlineActivity::class.java))
        }
        findViewById<RecyclerView>(R.id.rvGames).apply {
            layoutManager = LinearLayoutManager(this@HomeActivity)
            adapter = gamesAdapter
        }
        onBackPressedDispatcher.addCallback(this) {
            // Back closes an open drawer first. Only with the drawer shut does it ask before
            // leaving.
            if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawers() else showExitDialog()
        }

        // Each load starts at attempt 0 on its own coroutine, so one failing does not hold up the
        // others.
        fetchGamesFromApi(0)
        fetchResults(0)
        fetchSettings(0)
        fetchContactInfo(0)
    }

    override fun onResume() {
        super.onResume()
        fetchWallet(null, 0)
        fetchNotificationCount(0)
        // Posted on every resume and removed on pause. refreshMarkets posts this same instance
        // again after another 30 s.
        handler.postDelayed(refreshRunnable, REFRESH_MS)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(refreshRunnable)
    }

    private fun showExitDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_exit_confirm)
        dialog.findViewById<TextView>(R.id.tvExitTitle).setText(R.string.home_exit_title)
        dialog.findViewById<TextView>(R.id.tvExitMessage).setText(R.string.home_exit_message)
        dialog.findViewById<View>(R.id.btnExitStay).setOnClickListener(DialogClickListener(dialog, 2))
        dialog.findViewById<View>(R.id.btnExitLeave).setOnClickListener {
            dialog.dismiss()
            // finishAffinity also finishes the activities beneath this one in the task, so leaving
            // from home exits rather than revealing an earlier screen.
            finishAffinity()
        }
        dialog.show()
    }

    /**
     * Exposed on the activity because GamesAdapter holds only the activity when it looks results
     * up by name.
     */
    fun normalizeName(name: String?): String = normalizeGameName(name)

    fun processResults(body: ResultsResponse) = applyResults(body)

    fun fetchResults(retryCount: Int) {
        // maxRetries is passed in so the request helper can compare the attempt count itself.
        lifecycleScope.launch(Dispatchers.IO) { fetchResultsRequest(retryCount, maxRetries) }
    }

    fun fetchGamesFromApi(retryCount: Int) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Only main-market games are requested for these cards.
                val res = RetrofitClient.apiService.getGames(mapOf("market_type" to "main"))
                val body = res.body()
                when {
                    // An HTTP error or missing body, a body with success false, and an exception
                    // each take their own retry helper. None passes a done callback, so once the
                    // count reaches 3 the card list simply stays as it was.
                    body == null || !res.isSuccessful -> retryOrFinish(retryCount, { retryGamesFromApi(retryCount) })
                    !body.success -> retryOrFinish(retryCount, { retryGamesFromApiAfterRefusal(retryCount) })
                    else -> withContext(Dispatchers.Main) { applyGamesResponse(body) }
                }
            } catch (_: Exception) {
                retryOrFinish(retryCount, { retryGamesFromApiAfterError(retryCount) })
            }
        }
    }

    /**
     * Both callbacks run on Main because they may touch views.
     */
    private suspend fun retryOrFinish(retryCount: Int, retry: () -> Unit, done: () -> Unit = {}) {
        // The wait runs on the caller's IO coroutine, not the main thread; when no retry will
        // follow, there is no wait.
        if (retryCount < maxRetries) delay(RETRY_MS)
        withContext(Dispatchers.Main) { if (retryCount < maxRetries) retry() else done() }
    }

    fun fetchNotificationCount(retryCount: Int) {
        // With no stored mobile, the request is skipped entirely and the badge is left untouched.
        val mobile = prefManager.getMobile() ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val res = RetrofitClient.apiService.getNotificationCount(mapOf("mobile" to mobile))
                val body = res.body()
                if (res.isSuccessful && body != null && body.success) {
                    // A response without data counts as 0 unread.
                    withContext(Dispatchers.Main) { showNotificationBadge(body.data?.unreadCount ?: 0) }
                } else {
                    // A refused or empty response and a thrown error take separate retry helpers.
                    // Neither has a done step, so the badge keeps its last value after the final
                    // attempt.
                    retryOrFinish(retryCount, { retryNotificationCount(retryCount) })
                }
            } catch (_: Exception) {
                retryOrFinish(retryCount, { retryNotificationCountAfterError(retryCount) })
            }
        }
    }

    fun updateNotificationBadge(count: Int) {
        // Counts over 99 read as 99+: for example, 150 shows "99+" and 42 shows "42". Zero or a
        // negative count hides the badge.
        tvBadge.text = if (count > 99) "99+" else count.toString()
        tvBadge.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    /**
     * onDone reaches the finish helpers once the count is 3 or more, and they invoke it only when
     * it is non-null. A successful load hands it to showWalletBalance instead. onResume passes
     * null.
     */
    fun fetchWallet(onDone: (() -> Unit)?, retryCount: Int) {
        val mobile = prefManager.getMobile() ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val res = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
                val body = res.body()
                when {
                    body == null || !res.isSuccessful ->
                        retryOrFinish(retryCount, { retryWalletFetch(onDone, retryCount) }, { finishWalletFetch(onDone) })
                    !body.success ->
                        retryOrFinish(retryCount, { retryWalletFetchAfterRefusal(onDone, retryCount) }, { finishWalletFetchAfterRefusal(onDone) })
                    else -> withContext(Dispatchers.Main) { showWalletBalance(body, onDone) }
                }
            } catch (_: Exception) {
                retryOrFinish(retryCount, { retryWalletFetchAfterError(onDone, retryCount) }, { finishWalletFetchAfterError(onDone) })
            }
        }
    }

    /**
     * The value is trimmed and parsed. A number is grouped with up to two decimals in the default
     * locale, so "12345.5" gives "₹12,345.5" and "1000" gives "₹1,000". Text that does not parse
     * is shown trimmed after the sign.
     */
    fun formatRupee(value: String): String =
        "\u20b9" + (value.trim().toDoubleOrNull()?.let { DecimalFormat("#,##0.##").format(it) } ?: value.trim())

    fun updateDrawerBalance(balance: String) {
        // The lookup is null-safe, so a layout without the drawer balance view makes this a no-op.
        findViewById<TextView>(R.id.tvDrawerBalance)?.text = formatRupee(balance)
    }

    fun fetchSettings(retryCount: Int) {
        lifecycleScope.launch(Dispatchers.IO) { fetchSettingsAttempt(retryCount, maxRetries) }
    }

    fun applySettingsOnMain(settings: SettingsData) = applyShareLink(settings)

    fun retrySettingsOnMain(retryCount: Int) = retryFetchSettingsLater(retryCount)

    fun retrySettingsAfterErrorOnMain(retryCount: Int) = retryFetchSettings(retryCount)

    fun fetchContactInfo(retryCount: Int) {
        lifecycleScope.launch(Dispatchers.IO) { fetchContactInfoWithRetries(retryCount, maxRetries) }
    }

    fun updateMarquee() {
        // The notice may hold HTML. toString drops the spans, leaving plain text, which is then
        // trimmed, so markup-only text counts as empty.
        tvNotice.text = HtmlCompat.fromHtml(noticeBoardText, HtmlCompat.FROM_HTML_MODE_COMPACT).toString().trim()
        tvNotice.visibility = if (tvNotice.text.isEmpty()) View.GONE else View.VISIBLE
        // A marquee TextView scrolls only while selected, so this starts the scroll.
        tvNotice.isSelected = true
    }

    class GamesAdapter(private val home: HomeActivity) : RecyclerView.Adapter<GamesAdapter.GameViewHolder>() {

        private val games = mutableListOf<Game>()
        private var results: Map<String, ResultItem> = emptyMap()

        fun updateGames(list: List<Game>) {
            // The list is cleared and refilled in place, so the caller's list is copied, not kept.
            games.clear()
            games.addAll(list)
            notifyDataSetChanged()
        }

        fun updateResults(map: Map<String, ResultItem>) {
            // toMap takes a copy, so later changes to the caller's map reach the cards only on the
            // next update.
            results = map.toMap()
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            GameViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_game_card, parent, false))

        override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
            val game = games[position]
            // A result embedded in the game wins. Otherwise the card looks in the map under
            // normalizeName(gameName), so map keys must use the same normalization or the card
            // shows stars.
            holder.bind(home, game, game.result ?: results[home.normalizeName(game.gameName)])
        }

        override fun getItemCount() = games.size

        class GameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tvName: TextView = itemView.findViewById(R.id.tvGameName)
            private val tvResult: TextView = itemView.findViewById(R.id.tvGameResult)
            private val tvTimes: TextView = itemView.findViewById(R.id.tvGameTimes)
            private val tvStatus: TextView = itemView.findViewById(R.id.tvGameStatus)
            private val btnPlay: TextView = itemView.findViewById(R.id.btnPlay)

            fun bind(home: HomeActivity, game: Game, result: ResultItem?) {
                val state = determineMarketState(game)
                tvName.text = game.gameName
                tvTimes.text = home.getString(R.string.home_game_times, game.openTime ?: "-", game.closeTime ?: "-")
                // Blank or missing parts show as stars. With no result the line reads
                // "***-**-***"; with openPanna 123 and openDigit 6 only, it reads "123-6*-***".
                fun part(v: String?, stars: String) = v?.takeIf { it.isNotBlank() } ?: stars
                tvResult.text = part(result?.openPanna, "***") + "-" + part(result?.openDigit, "*") +
                    part(result?.closeDigit, "*") + "-" + part(result?.closePanna, "***")
                // Open and CloseSessionOnly are both playable, with a green status; only Closed
                // turns the status and button red.
                val open = state != MarketState.Closed
                tvStatus.setText(
                    when (state) {
                        MarketState.Open -> R.string.market_status_open
                        MarketState.CloseSessionOnly -> R.string.game_status_running
                        MarketState.Closed -> R.string.market_status_closed
                    }
                )
                tvStatus.setTextColor(ContextCompat.getColor(home, if (open) R.color.green else R.color.red))
                btnPlay.setText(if (open) R.string.home_play_now else R.string.market_status_closed)
                btnPlay.setBackgroundResource(if (open) R.drawable.btn_play_now_green else R.drawable.btn_play_closed_red)
                // The button keeps only whether the card was playable at bind time.
                btnPlay.setOnClickListener(GameClickListener(open, home, game, 0))
                itemView.setOnClickListener(MixedClickListener(state, home, game, 0))
            }

            companion object {
                /**
                 * When enabled, the state is worked out again at click time, so a card bound open
                 * that has closed since then gets the closed toast; a disabled button goes
                 * straight to Closed.
                 */
                @JvmStatic
                fun onPlayClicked(enabled: Boolean, home: HomeActivity, game: Game, view: View) =
                    onGameCardClick(if (enabled) determineMarketState(game) else MarketState.Closed, home, game, view)

                @JvmStatic
                fun onGameCardClick(state: MarketState, home: HomeActivity, game: Game, view: View) {
                    // A closed market only shows a toast and opens nothing.
                    if (state == MarketState.Closed) {
                        Toast.makeText(home, R.string.home_market_closed_toast, Toast.LENGTH_SHORT).show()
                        return
                    }
                    // GamePlayActivity copies these extras onward to every bet screen it opens.
                    home.startActivity(Intent(home, GamePlayActivity::class.java).apply {
                        putExtra("game_id", game.id)
                        putExtra("game_name", game.gameName)
                        putExtra("open_time", game.openTime)
                        putExtra("close_time", game.closeTime)
                        // True only for CloseSessionOnly, which tells the bet screens only the
                        // close session is left.
                        putExtra("close_session_only", state == MarketState.CloseSessionOnly)
                        putExtra("is_starline", false)
                    })
                }
            }
        }
    }

    companion object {
        internal const val RETRY_MS = 1500L
        private const val REFRESH_MS = 30_000L

        @JvmStatic
        fun onMenuButtonClick(home: HomeActivity, view: View) = home.drawer.openDrawer(GravityCompat.START)

        @JvmStatic
        fun onWalletButtonClick(home: HomeActivity, view: View) =
            home.startActivity(Intent(home, WalletActivity::class.java))

        @JvmStatic
        fun onDialogCloseClick(dialog: Dialog, view: View) = dialog.dismiss()

        @JvmStatic
        fun refreshMarkets(home: HomeActivity) {
            home.gamesAdapter.notifyDataSetChanged()
            // Rebinding reruns determineMarketState for every card, so status and buttons follow
            // the time. The runnable is then posted again for 30 s later.
            home.handler.postDelayed(home.refreshRunnable, REFRESH_MS)
        }
    }
}
