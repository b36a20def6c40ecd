/*
 * Notifications page: rows go into a vertical LinearLayout placed in the page container, one
 * inflated row per item with title, message and date. It loads on create and on each
 * pull-to-refresh, and each load replaces all rows. The request runs on the IO dispatcher, and the
 * view work continues on the main thread in the lifecycle scope. The toolbar's own notification
 * entry is hidden on this page.
 */
package com.om999.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.om999.R
import com.om999.network.RetrofitClient
import com.om999.util.PrefManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The user's notifications; the server marks them read when it lists them. */
class NotificationsActivity : BasePageActivity() {

    override fun pageTitleRes() = R.string.page_notifications
    override fun initialBottomSelection(): Int? = null

    private lateinit var list: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // The add is null-safe: without a content container the list is never attached, though
        // loads still fill it.
        getContentContainer()?.addView(list)
        fetchNotifications()
    }

    override fun configureToolbarForPage() {
        findViewById<View>(R.id.notificationContainer).visibility = View.GONE
    }

    override fun onPullToRefresh() {
        super.onPullToRefresh()
        fetchNotifications()
    }

    private fun fetchNotifications() {
        // With no stored mobile, nothing loads and the page keeps its current state.
        val mobile = PrefManager(this).getMobile() ?: return
        lifecycleScope.launch {
            // A thrown error shows a toast and keeps the old rows. A failed HTTP response or
            // missing data gives null instead, which falls through to the empty state.
            val items = try {
                withContext(Dispatchers.IO) {
                    RetrofitClient.apiService.getNotifications(mapOf("mobile" to mobile))
                }.body()?.data?.notifications
            } catch (e: Exception) {
                showToast(getString(R.string.toast_network_error))
                return@launch
            }
            // Rows are cleared only once a result has arrived, so a refresh that throws leaves
            // what was shown.
            list.removeAllViews()
            items.orEmpty().forEach { n ->
                val row = layoutInflater.inflate(R.layout.item_notification, list, false)
                row.findViewById<TextView>(R.id.tvNotificationTitle).text = n.title
                row.findViewById<TextView>(R.id.tvNotificationMessage).text = n.message
                row.findViewById<TextView>(R.id.tvNotificationDate).text = n.createdAt
                list.addView(row)
            }
            // Null and empty lists both show the empty-state texts; any rows hide them.
            if (items.isNullOrEmpty()) {
                showEmptyState(getString(R.string.notifications_empty_title), getString(R.string.notifications_empty_subtitle))
            } else {
                hideEmptyState()
            }
        }
    }
}
