/*
 * Re-enables the submit button, restores its label and toasts the exception message.
 */
package com.om999.ui

import com.om999.R

internal fun SPDPTPActivity.onBidError(e: Exception) {
    btnSubmit.isEnabled = true
    btnSubmit.text      = getString(R.string.bet_submit_bids)
    showToast("Error: ${e.message}")
}
