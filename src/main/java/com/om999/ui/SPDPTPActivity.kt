/*
 * For one entered digit, lists every pana whose digit sum ends in that digit, each with its SP, DP
 * or TP type, and bids the same amount on all of them at once. The list is rebuilt on each change
 * to the digit field. The balance and used digits are loaded in the background for the stored
 * mobile. Submission is refused when the total stake exceeds currentBalance.
 */
package com.om999.ui

import android.os.Bundle
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import com.om999.R
import com.om999.util.PrefManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Every single, double and triple pana of the entered digit, placed with the amount. */
class SPDPTPActivity : BetActivity(
    "3", R.string.bet_spdptp, intArrayOf(R.id.tvBalance, R.id.etDigits, R.id.etAmount, R.id.svBids, R.id.btnSubmit),
    R.string.bet_hint_digit
) {
    /**
     * Checked in bidsToSubmit. While it is 0.0, any positive total is refused.
     */
    var currentBalance = 0.0
    /**
     * Shown by updateDisplay when the session is "open"; the close set is shown otherwise.
     */
    var serverUsedOpenDigits: Set<String> = emptySet()
    var serverUsedCloseDigits: Set<String> = emptySet()
    private var panas = emptyList<PanaWithType>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        etDigits.doAfterTextChanged { s ->
            val digit = s?.toString()?.takeIf { it.length == 1 }?.toIntOrNull()
            // digit is null unless exactly one digit is entered, and then nothing matches. For 0
            // the list includes 127 (SP, sum 10), 550 (DP) and 000 (TP).
            panas = PanaRules.all.filter { PanaRules.digit(it) == digit }
                .map { PanaWithType(it, PanaRules.type(it)) }.sortedWith(PanaComparator())
            updateDisplay()
        }
        // With no stored mobile, neither the balance nor the used digits are loaded.
        val mobile = PrefManager(this).getMobile() ?: return
        lifecycleScope.launch(Dispatchers.IO) { loadBalance(mobile) }
        fetchUsedDigitsFromServer()
    }

    fun fetchUsedDigitsFromServer() {
        val mobile = PrefManager(this).getMobile() ?: return
        lifecycleScope.launch(Dispatchers.IO) { loadUsedDigits(mobile) }
    }

    override fun updateDisplay() {
        // Any session other than "open" shows the close digits.
        val used = if (session == "open") serverUsedOpenDigits else serverUsedCloseDigits
        tvBids.text = (listOf(getString(R.string.bet_used, used.joinToString())) + panas.map { "${it.pana}   ${it.type}" })
            .joinToString("\n")
    }

    override fun bidsToSubmit(): List<Bid>? {
        val amount = amount() ?: return null
        // The stake covers every listed pana. For example, 20 panas at 10 is 200, which is refused
        // against a balance of 150.
        if (panas.size * amount > currentBalance) {
            showInsufficientBalance(currentBalance)
            return null
        }
        return panas.map { Bid(it.pana, amount) }
    }

    override fun onSubmitted(failed: String?, count: Int) = onBidsSubmitted(failed, count)

    override fun onSubmitError(e: Exception) = onBidError(e)
}
