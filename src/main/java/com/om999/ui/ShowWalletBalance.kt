/*
 * Shows the balance, or "0" when absent, in the view and drawer, then runs onDone.
 */
package com.om999.ui

import com.om999.network.WalletResponse

fun HomeActivity.showWalletBalance(body: WalletResponse, onDone: (() -> Unit)?) {
    val newBalance = body.data?.balance ?: "0"

    tvWalletBalance.text = formatRupee(newBalance)
    updateDrawerBalance(newBalance)
    onDone?.invoke()
}
