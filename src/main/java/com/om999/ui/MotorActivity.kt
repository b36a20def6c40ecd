/*
 * Motor bet screen: Add builds single panas from the entered digits with PanaRules.motor and
 * submits them all at one amount, with no list step in between. Clear empties both fields. Session
 * buttons get MotorToggleListener, which leads to selectSession.
 */
package com.om999.ui

import android.os.Bundle
import android.view.View
import com.om999.R

/** SP motor: every single pana made of the entered digits is placed with the amount. */
class MotorActivity : BetActivity(
    "3", R.string.bet_motor, intArrayOf(R.id.etDigits, R.id.etAmount, R.id.btnAdd, R.id.btnClear), R.string.bet_hint_motor, backKind = 7
) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.btnAdd).setOnClickListener(MotorClickListener(this, 0))
        findViewById<View>(R.id.btnClear).setOnClickListener(MotorClickListener(this, 1))
    }

    /**
     * Replaces the base listener for the open and close session buttons: index 0 for open, 1 for
     * close.
     */
    override fun sessionListener(open: Boolean): View.OnClickListener = MotorToggleListener(this, if (open) 0 else 1)

    companion object {
        @JvmStatic
        fun onAddBidClick(activity: MotorActivity, view: View) {
            val panas = PanaRules.motor(activity.etDigits.text.toString())
            // If PanaRules.motor yields no panas, an invalid-digits toast appears and nothing is
            // checked or sent.
            if (panas.isEmpty()) return activity.showToast(activity.getString(R.string.bet_invalid_digits))
            // The digits are checked before the amount, so bad digits are reported first.
            val amount = activity.amount() ?: return
            // Each pana becomes its own bid at the full amount, so 4 panas at 10 place 4 bids
            // summing to 40.
            activity.submit(panas.map { Bid(it, amount) })
        }

        @JvmStatic
        fun onClearBidsClick(activity: MotorActivity, view: View) {
            activity.etDigits.text.clear()
            activity.etAmount.text.clear()
        }

        @JvmStatic
        fun onOpenSessionClick(activity: MotorActivity, view: View) = activity.selectSession(true)

        @JvmStatic
        fun onCloseSessionClick(activity: MotorActivity, view: View) = activity.selectSession(false)

        @JvmStatic
        fun onBackClick(activity: MotorActivity, view: View) = activity.finish()
    }
}
