/*
 * Add checks the entered jodi with PanaRules.jodi and appends it to the inherited bids list, Clear
 * empties that list, and Submit sends it whole. Two JodiBulkClickListener instances are created
 * here, with kinds 0 and 1.
 */
package com.om999.ui

import android.os.Bundle
import android.view.View
import com.om999.R

/** Jodis added to a list, then placed together. */
class JodiBulkActivity : BetActivity(
    "2", R.string.bet_jodi_bulk,
    intArrayOf(R.id.etDigits, R.id.etAmount, R.id.btnAdd, R.id.btnClear, R.id.svBids, R.id.btnSubmit),
    R.string.bet_hint_jodi, backKind = 4, submitKind = 4
) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.btnAdd).setOnClickListener(JodiBulkClickListener(this, 0))
        findViewById<View>(R.id.btnClear).setOnClickListener(JodiBulkClickListener(this, 1))
    }

    companion object {
        @JvmStatic
        fun onAddBidsClick(activity: JodiBulkActivity, view: View) = activity.addEntered(PanaRules::jodi)

        @JvmStatic
        fun onClearBidsClick(activity: JodiBulkActivity, view: View) {
            activity.bids.clear()
            // The list was changed directly here, so the display must be redrawn by hand or the
            // old bids would stay on screen.
            activity.updateDisplay()
        }

        @JvmStatic
        fun onBackClick(activity: JodiBulkActivity, view: View) = activity.finish()

        @JvmStatic
        fun onSubmitClick(activity: JodiBulkActivity, view: View) = activity.submit(activity.bids)
    }
}
