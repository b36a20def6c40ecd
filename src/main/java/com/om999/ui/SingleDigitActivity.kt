/*
 * Takes single-digit bids. An entry is kept only when it is one character and that character is a
 * digit.
 */
package com.om999.ui

import android.view.View
import com.om999.R

/** Single digits 0-9, each placed with the amount. */
class SingleDigitActivity : BetActivity(
    "1", R.string.bet_single_digit, intArrayOf(R.id.etDigits, R.id.etAmount, R.id.btnSubmit), R.string.bet_hint_digits, backKind = 9
) {
    /**
     * "5" passes; "12" and "a" give null.
     */
    override fun bidsToSubmit() = enteredBids { d -> d.takeIf { it.length == 1 && it[0].isDigit() } }

    companion object {
        @JvmStatic
        fun onBackClick(activity: SingleDigitActivity, view: View) = activity.finish()
    }
}
