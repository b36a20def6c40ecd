/*
 * Shows the user's transaction history, with a button that cycles the filter through all, deposit,
 * withdraw, bid and winning. The full list is loaded once and kept in all. Each filter change only
 * filters that list again in memory and relabels the button from passbook_filters. The order of
 * that array must match TYPES.
 */
package com.om999.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.om999.R
import com.om999.network.Transaction

class PassbookActivity : BasePageActivity() {
    override val drawerMenuId: Int = R.id.nav_passbook
    override val bottomMenuId: Int = R.id.bottom_passbook
    override fun pageTitleRes(): Int = R.string.wallet_passbook

    private var all = emptyList<Transaction>()
    /**
     * Index into both TYPES and passbook_filters; 0 shows everything.
     */
    private var filter = 0
    private lateinit var btnFilter: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        btnFilter = addHistoryBar(DialogClickListener(this, 8), ScreenClickListener(this, 9))
        // The list is stored before the filter is applied, so a later filter change works on the
        // loaded data.
        loadTransactions("all") { all = it; applyFilter() }
    }

    private fun applyFilter() {
        btnFilter.text = resources.getStringArray(R.array.passbook_filters)[filter]
        val type = TYPES[filter]
        // For filter 2, type is "withdraw", and only entries whose type equals it are kept.
        showTransactions(if (type == "all") all else all.filter { it.type == type })
    }

    companion object {
        private val TYPES = listOf("all", "deposit", "withdraw", "bid", "winning")

        @JvmStatic
        fun onBackClick(activity: PassbookActivity, view: View) = activity.finish()

        @JvmStatic
        fun onFilterClick(activity: PassbookActivity, view: View) {
            // From 4 ("winning") it wraps back to 0 ("all").
            activity.filter = (activity.filter + 1) % TYPES.size
            activity.applyFilter()
        }
    }
}
