/*
 * Shows the user's winning transactions, with a button that cycles the filter through DAYS: all,
 * then 1, 7 and 30 days. The list is loaded once with type "winning". Each filter step computes a
 * cutoff date and compares it as text against createdAt. The order of winning_filters must match
 * DAYS.
 */
package com.om999.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.om999.R
import com.om999.network.Transaction
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class WinningActivity : BasePageActivity() {
    override val drawerMenuId: Int = R.id.nav_winnings
    override val bottomMenuId: Int = R.id.bottom_winning
    override fun pageTitleRes(): Int = R.string.wallet_winnings

    private var all = emptyList<Transaction>()
    private var filter = 0
    private lateinit var btnFilter: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        btnFilter = addHistoryBar(DialogClickListener(this, -1), ScreenClickListener(this, 14))
        // The list is stored first, so later filter changes work on the loaded data.
        loadTransactions("winning") { all = it; applyFilter() }
    }

    /** Keeps the winnings of the last DAYS[filter] days (0: all); created_at starts "yyyy-MM-dd". */
    private fun applyFilter() {
        btnFilter.text = resources.getStringArray(R.array.winning_filters)[filter]
        val days = DAYS[filter]
        if (days == 0) return showTransactions(all)
        // 1 - days keeps today in the window: 1 gives today only, and 7 gives today and the six
        // days before.
        val since = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1 - days) }
        val from = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(since.time)
        // yyyy-MM-dd text sorts like the dates it encodes, so >= keeps entries on or after from. A
        // null createdAt becomes "" and is always dropped.
        showTransactions(all.filter { it.createdAt.orEmpty() >= from })
    }

    companion object {
        private val DAYS = listOf(0, 1, 7, 30)

        @JvmStatic
        fun onBackClick(activity: WinningActivity, view: View) = activity.finish()

        @JvmStatic
        fun onFilterClick(activity: WinningActivity, view: View) {
            // After 30 days it wraps back to 0, which shows everything.
            activity.filter = (activity.filter + 1) % DAYS.size
            activity.applyFilter()
        }
    }
}
