/*
 * Restores the submit button, then on full success toasts the count and closes the screen;
 * otherwise it reports the error, with any partial count, and re-fetches used digits.
 */
package com.om999.ui

import com.om999.R

internal fun SPDPTPActivity.onBidsSubmitted(failed: String?, successCount: Int) {
    btnSubmit.isEnabled = true
    btnSubmit.text      = getString(R.string.bet_submit_bids)
    if (failed == null) {
        showToast("$successCount bids placed successfully!")
        finish()
    } else {
        if (successCount > 0)
            showToast("$successCount bids placed. Error: $failed")
        else
            showToast(failed)
        // Re-sync used digits after a failed submission.
        fetchUsedDigitsFromServer()
    }
}
