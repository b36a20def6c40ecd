/*
 * Shows the user's deposit history on the shared page template. It also defines two helpers that
 * any page screen can use. The first fetches transactions of one type for the saved mobile and
 * passes the list to a callback. The second puts a bar with back and filter buttons at the top of
 * the content.
 */
package com.om999.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.om999.R
import com.om999.network.RetrofitClient
import com.om999.network.Transaction
import com.om999.util.PrefManager
import kotlinx.coroutines.launch

class AddFundsHistoryActivity : BasePageActivity() {
    override val drawerMenuId: Int = R.id.nav_wallet
    override val bottomMenuId: Int = R.id.bottom_wallet
    override fun pageTitleRes(): Int = R.string.wallet_add_history

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "deposit" type limits the list to deposits before showTransactions renders it.
        loadTransactions("deposit") { showTransactions(it) }
    }
}

/** Fetches this user's transactions of [type] ("deposit", "withdraw", "winning" or "all") for [show]. */
internal fun BasePageActivity.loadTransactions(type: String, show: (List<Transaction>) -> Unit) {
    // With no saved mobile nothing is fetched and show is never called.
    val mobile = PrefManager(this).getMobile() ?: return
    lifecycleScope.launch {
        val res = RetrofitClient.bodyOrNull { getTransactions(mapOf("mobile" to mobile, "type" to type)) }
        // A failed call or unsuccessful reply shows a toast, yet show still receives an empty
        // list, so the page switches to its empty state.
        if (res?.success != true) showToast(getString(R.string.history_load_failed))
        show(res?.data?.transactions.orEmpty())
    }
}

/** Puts a back button and a filter button above the list; returns the filter button. */
internal fun BasePageActivity.addHistoryBar(back: View.OnClickListener, filter: View.OnClickListener): TextView {
    val container = getContentContainer()
    val bar = layoutInflater.inflate(R.layout.view_history_bar, container, false)
    // Index 0 places the bar above content the page already added. With no container the bar stays
    // unattached, but its buttons still get listeners.
    container?.addView(bar, 0)
    bar.findViewById<View>(R.id.btnHistoryBack).setOnClickListener(back)
    return bar.findViewById<TextView>(R.id.btnHistoryFilter).apply { setOnClickListener(filter) }
}
