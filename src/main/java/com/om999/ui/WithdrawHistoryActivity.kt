/*
 * Lists the user's transactions loaded with type "withdraw", unfiltered, under the wallet menu
 * entries.
 */
package com.om999.ui

import android.os.Bundle
import com.om999.R

class WithdrawHistoryActivity : BasePageActivity() {
    override val drawerMenuId: Int = R.id.nav_wallet
    override val bottomMenuId: Int = R.id.bottom_wallet
    override fun pageTitleRes(): Int = R.string.wallet_withdraw_history

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadTransactions("withdraw") { showTransactions(it) }
    }
}
