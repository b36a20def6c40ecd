/*
 * Single jodi bet screen: on submit, the entered digits and amount are checked with PanaRules.jodi
 * and placed at once, under game type "2".
 */
package com.om999.ui

import android.view.View
import com.om999.R

class JodiActivity : BetActivity(
    "2", R.string.bet_jodi, intArrayOf(R.id.etDigits, R.id.etAmount, R.id.btnSubmit), R.string.bet_hint_jodi, backKind = 3, submitKind = 3
) {
    companion object {
        @JvmStatic
        fun onBackClick(activity: JodiActivity, view: View) = activity.finish()

        @JvmStatic
        fun onSubmitClick(activity: JodiActivity, view: View) {
            // A null from enteredBids ends the click without submitting anything.
            activity.submit(activity.enteredBids(PanaRules::jodi) ?: return)
        }
    }
}
