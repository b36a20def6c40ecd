package com.om999.ui

fun HomeActivity.retryWalletFetchAfterError(onDone: (() -> Unit)?, retryCount: Int) {
    // Increments the count so the next attempt moves toward the limit.
    fetchWallet(onDone, retryCount + 1)
}
