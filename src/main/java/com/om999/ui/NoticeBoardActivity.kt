/*
 * Shows the notice board text inside the base page's content container. onCreate inflates the
 * layout and binds the views in setupUI, then fetchNoticeBoard requests the data on the IO
 * dispatcher and switches to the main thread to show the result. setupUI must run before any
 * fetch, because the lateinit view fields are only assigned there. Pull-to-refresh repeats the
 * same fetch.
 */
package com.om999.ui

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.om999.R
import com.om999.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NoticeBoardActivity : BasePageActivity() {

    override val drawerMenuId = R.id.nav_notice
    override val bottomMenuId = R.id.bottom_home
    override fun pageTitleRes() = R.string.nav_notice

    /**
     * Assigned in setupUI from the inflated layout.
     */
    private lateinit var tvNoticeContent: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyView: LinearLayout
    private lateinit var noticeCard: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupUI()
        fetchNoticeBoard()
    }

    override fun onPullToRefresh() {
        super.onPullToRefresh()
        fetchNoticeBoard()
    }

    private fun setupUI() {
        val container = getContentContainer() ?: return
        // Clearing first means only this page's layout occupies the container.
        container.removeAllViews()
        val view = LayoutInflater.from(this).inflate(R.layout.activity_notice_board, container, false)
        container.addView(view)

        tvNoticeContent = view.findViewById(R.id.tvNoticeContent)
        progressBar     = view.findViewById(R.id.progressBar)
        emptyView       = view.findViewById(R.id.emptyView)
        noticeCard      = view.findViewById(R.id.noticeCard)
    }

    /**
     * Shows only the spinner and hides both result views, so each outcome below reveals exactly
     * one of them.
     */
    private fun fetchNoticeBoard() {
        progressBar.visibility = View.VISIBLE
        noticeCard.visibility  = View.GONE
        emptyView.visibility   = View.GONE

        // The coroutine belongs to the activity's lifecycle scope, so it is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.apiService.getContact(emptyList())
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    // A failed HTTP status or a success flag that is not true shows the empty view
                    // without a toast, and the card stays hidden from the reset above.
                    if (response.isSuccessful && response.body()?.success == true) {
                        val data = response.body()?.data
                        // Null data and a null notice both become an empty string, so a single
                        // blank check covers all three cases.
                        val content = data?.noticeBoard ?: ""
                        if (content.isNotBlank()) {
                            // The flagged overload exists only from API 24 on.
                            val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
                            else
                                @Suppress("DEPRECATION") Html.fromHtml(content)
                            tvNoticeContent.text       = spanned
                            tvNoticeContent.visibility = View.VISIBLE
                            noticeCard.visibility      = View.VISIBLE
                            emptyView.visibility       = View.GONE
                        } else {
                            noticeCard.visibility = View.GONE
                            emptyView.visibility  = View.VISIBLE
                        }
                    } else {
                        emptyView.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    emptyView.visibility  = View.VISIBLE
                    showToast(getString(R.string.toast_failed_load_notice))
                }
            }
        }
    }
}
