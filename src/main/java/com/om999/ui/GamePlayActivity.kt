/*
 * Game menu: the title comes from the game_name extra, and each SCREENS entry adds one button that
 * starts its bet screen. Each bet screen gets a copy of every extra this screen was started with.
 * On each resume, ActivityRunnable(this, 1) is posted on the balance label. refreshBalance reads
 * the stored mobile, asks the server for the wallet, and writes "₹" and the balance only when one
 * comes back.
 */
package com.om999.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.om999.R
import com.om999.network.RetrofitClient
import com.om999.util.PrefManager
import kotlinx.coroutines.launch

/** The game's bet screens, each opened with this screen's extras, and the wallet balance. */
class GamePlayActivity : BaseLocaleActivity() {
    lateinit var tvBalance: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_play)
        tvBalance = findViewById(R.id.tvBalance)
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("game_name")
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        val screens = findViewById<LinearLayout>(R.id.llScreens)
        // Buttons appear in SCREENS order, and each label is the string resource from its pair.
        for ((title, screen) in SCREENS) screens.addView(Button(this).apply {
            setText(title)
            // putExtras(intent) forwards game_id, game_name, open_time, close_time,
            // close_session_only and is_starline, as set by the home card, to the chosen bet
            // screen.
            setOnClickListener { startActivity(Intent(this@GamePlayActivity, screen).putExtras(intent)) }
        })
    }

    override fun onResume() {
        super.onResume()
        // Queued on the main thread through the view, once per resume, so coming back from a bet
        // screen asks for the balance again.
        tvBalance.post(ActivityRunnable(this, 1))
    }

    companion object {
        private val SCREENS = listOf(
            R.string.bet_single_digit to SingleDigitActivity::class.java,
            R.string.bet_jodi to JodiActivity::class.java,
            R.string.bet_jodi_bulk to JodiBulkActivity::class.java,
            R.string.bet_panna to PannaActivity::class.java,
            R.string.bet_sp_bulk to SinglePanaBulkActivity::class.java,
            R.string.bet_dp_bulk to DoublePanaBulkActivity::class.java,
            R.string.bet_spdptp to SPDPTPActivity::class.java,
            R.string.bet_motor to MotorActivity::class.java,
            R.string.bet_full_sangam to FullSangamActivity::class.java,
            R.string.bet_gali to MainGaliDisawarActivity::class.java
        )

        @JvmStatic
        fun refreshBalance(activity: GamePlayActivity) {
            // With no stored mobile, no request is made and the label keeps its current text.
            val mobile = PrefManager(activity).getMobile() ?: return
            activity.lifecycleScope.launch {
                // A null result, data or balance at any step leaves the label as it was; only a
                // non-null balance is written.
                RetrofitClient.bodyOrNull { getWalletBalance(mapOf("mobile" to mobile)) }
                    ?.data?.balance?.let { activity.tvBalance.text = "₹$it" }
            }
        }
    }
}
