/*
 * Gali/Disawar bet screen that reuses the jodi rules and hint. The entered pair is checked and
 * placed at once on submit, under game type "2".
 */
package com.om999.ui

import android.view.View
import com.om999.R

class MainGaliDisawarActivity : BetActivity(
    "2", R.string.bet_gali, intArrayOf(R.id.etDigits, R.id.etAmount, R.id.btnSubmit), R.string.bet_hint_jodi, backKind = 6, submitKind = 7
) {
    companion object {
        @JvmStatic
        fun onBackClick(activity: MainGaliDisawarActivity, view: View) = activity.finish()

        @JvmStatic
        fun onSubmitClick(activity: MainGaliDisawarActivity, view: View) {
            // When enteredBids returns null, nothing is submitted.
            activity.submit(activity.enteredBids(PanaRules::jodi) ?: return)
        }
    }
}
