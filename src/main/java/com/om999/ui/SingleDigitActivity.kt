package com.om999.ui

import android.view.View
import com.om999.R

class SingleDigitActivity : BetActivity("1", R.string.bet_single_digit, intArrayOf(), backKind = 9) {
    companion object {
        @JvmStatic
        fun onBackClick(activity: SingleDigitActivity, view: View) = activity.finish()
    }
}
