/*
 * Re-enables the submit button and toasts the available balance to two decimals, for example
 * ₹1250.50.
 */
package com.om999.ui

import com.om999.R

internal fun SPDPTPActivity.showInsufficientBalance(available: Double) {
    btnSubmit.isEnabled = true
    btnSubmit.text      = getString(R.string.bet_submit_bids)
    showToast("Insufficient balance. Available: ₹${String.format("%.2f", available)}")
}
