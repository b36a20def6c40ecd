/*
 * Base for pages built on a shared template. onCreate inflates the layout and binds the toolbar,
 * drawer, bottom navigation, transaction list and pull-to-refresh, then loads the wallet balance.
 * Subclasses shape a page by overriding the menu ids, title, layout and toolbar hook. They then
 * fill the content container or call showTransactions. Each balance load ends by posting a
 * runnable to the refresh view. A pull also arms a 15-second runnable, which onLoadFinished
 * removes.
 */
package com.om999.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.om999.R
import com.om999.network.RetrofitClient
import com.om999.network.Transaction
import com.om999.util.PrefManager
import kotlinx.coroutines.launch

/** A page with a toolbar (title, wallet balance), the drawer, bottom navigation and pull to refresh. */
abstract class BasePageActivity : BaseLocaleActivity() {

    /**
     * Marks this page's drawer and bottom entries; both default to home.
     */
    open val drawerMenuId: Int = R.id.nav_home
    open val bottomMenuId: Int = R.id.bottom_home
    /**
     * Returning null leaves no bottom item checked.
     */
    open fun initialBottomSelection(): Int? = bottomMenuId
    open fun pageTitleRes(): Int = R.string.app_name
    open fun getPageLayoutId(): Int = R.layout.activity_page_template
    open fun configureToolbarForPage() {}

    lateinit var toolbar: Toolbar
    lateinit var tvWalletBalance: TextView
    var headerBalance: TextView? = null
    lateinit var bottomNavigation: BottomNavigationView
    lateinit var rvTransactions: RecyclerView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    /**
     * A single instance, so removeCallbacks in onPullToRefresh and onLoadFinished cancels the one
     * posted earlier.
     */
    private val loadTimeout = BasePageRunnable(this, 1)

    val contentContainer: ViewGroup?
        @JvmName("contentContainerView") get() = findViewById(R.id.contentContainer)

    fun getContentContainer(): ViewGroup? = contentContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout from getPageLayoutId must contain a view for each id bound below.
        setContentView(getPageLayoutId())
        toolbar = findViewById(R.id.toolbar)
        tvWalletBalance = findViewById(R.id.tvWalletBalance)
        headerBalance = findViewById(R.id.tvDrawerBalance)
        bottomNavigation = findViewById(R.id.bottomNavigation)
        rvTransactions = findViewById(R.id.rvTransactions)
        swipeRefresh = findViewById(R.id.swipeRefresh)

        toolbar.setTitle(pageTitleRes())
        toolbar.setNavigationOnClickListener(DialogClickListener(this, 0))
        // mutate() keeps the white tint from spreading to other users of the same drawable.
        applyDrawerIconColor(ContextCompat.getColor(this, R.color.white))
        findViewById<View>(R.id.notificationContainer).setOnClickListener {
            startActivity(Intent(this, NotificationsActivity::class.java))
        }
        rvTransactions.layoutManager = NonScrollingLinearLayoutManager(this)
        NavDrawerSetup.setup(this, findViewById<DrawerLayout>(R.id.drawerLayout), drawerMenuId)
        // If the menu lacks the id, findItem returns null and nothing is checked.
        initialBottomSelection()?.let { bottomNavigation.menu.findItem(it)?.isChecked = true }
        bottomNavigation.setOnItemSelectedListener { onBottomItemSelected(it.itemId) }
        swipeRefresh.setOnRefreshListener { onPullToRefresh() }
        // Runs after every view is bound, so overrides can use toolbar and tvWalletBalance.
        configureToolbarForPage()
        loadBalance()
    }

    /**
     * The four page items open their screen and finish this one. Any other item opens the support
     * sheet and returns false, so the bar keeps its current selection.
     */
    private fun onBottomItemSelected(id: Int): Boolean {
        val target = when (id) {
            R.id.bottom_home -> HomeActivity::class.java
            R.id.bottom_winning -> WinningActivity::class.java
            R.id.bottom_passbook -> PassbookActivity::class.java
            R.id.bottom_wallet -> WalletActivity::class.java
            else -> {
                GetSupportBottomSheet.show(this)
                return false
            }
        }
        // Tapping the current page's item neither restarts nor finishes it, but still returns
        // true.
        if (target != javaClass) {
            startActivity(Intent(this, target))
            finish()
        }
        return true
    }

    fun applyDrawerIconColor(color: Int) {
        toolbar.navigationIcon?.mutate()?.setTint(color)
    }

    open fun renderBalance(balance: String?) {
        // A null balance shows as 0. For example, " 1200 " becomes "₹ 1200" in both the toolbar
        // and the drawer header.
        val value = balance?.trim() ?: "0"
        tvWalletBalance.text = formatToolbarBalance(value)
        // The drawer header skips formatToolbarBalance, so an override changes only the toolbar.
        headerBalance?.text = "₹ $value"
    }

    open fun formatToolbarBalance(value: String): String = "₹ ${value.trim()}"

    open fun onPullToRefresh() {
        // Removing before posting keeps a single pending timeout, due 15 000 ms after the latest
        // pull.
        swipeRefresh.removeCallbacks(loadTimeout)
        swipeRefresh.postDelayed(loadTimeout, 15_000)
        loadBalance()
    }

    private fun loadBalance() {
        val mobile = PrefManager(this).getMobile()
        // Without a saved mobile no call is made, but the same runnable is still posted as after a
        // call.
        if (mobile == null) {
            swipeRefresh.post(BasePageRunnable(this, 0))
            return
        }
        lifecycleScope.launch {
            // On a failure the balance stays as shown; a refresh retries.
            RetrofitClient.bodyOrNull { getWalletBalance(mapOf("mobile" to mobile)) }
                ?.takeIf { it.success }?.let { renderBalance(it.data?.balance) }
            // Posted whether the call succeeded, failed or threw.
            swipeRefresh.post(BasePageRunnable(this@BasePageActivity, 0))
        }
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun hideEmptyState() {
        findViewById<View>(R.id.emptyState)?.let { EmptyStateHelper.hide(it) }
    }

    fun showEmptyState(title: CharSequence, subtitle: CharSequence) {
        val view = findViewById<View>(R.id.emptyState) ?: return
        EmptyStateHelper.configure(view, title, subtitle)
        EmptyStateHelper.show(view)
    }

    /**
     * Replaces the adapter on each call. An empty list hides the list and shows the empty state
     * with the page's texts.
     */
    fun showTransactions(items: List<Transaction>) {
        rvTransactions.adapter = TransactionAdapter(items)
        rvTransactions.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        if (items.isEmpty()) {
            showEmptyState(getString(R.string.page_empty_title), getString(R.string.page_empty_subtitle))
        } else {
            hideEmptyState()
        }
    }

    class TransactionAdapter(private val items: List<Transaction>) : RecyclerView.Adapter<TransactionAdapter.Holder>() {
        class Holder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_transaction, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val t = items[position]
            val v = holder.itemView
            // The type is capitalized and joined to a non-blank note; for example, "deposit" with
            // note "UPI" gives "Deposit · UPI". A blank or null note is dropped.
            v.findViewById<TextView>(R.id.tvTxnType).text =
                listOfNotNull(t.type?.replaceFirstChar { it.uppercase() }, t.note?.ifBlank { null }).joinToString(" · ")
            // A null amount shows as "₹ 0".
            v.findViewById<TextView>(R.id.tvTxnAmount).text = "₹ ${t.amount ?: "0"}"
            v.findViewById<TextView>(R.id.tvTxnDate).text = t.createdAt
            val status = v.findViewById<TextView>(R.id.tvTxnStatus)
            status.text = t.status
            // Matching ignores case. success and approved show green, pending and placed show the
            // accent colour, and anything else, null included, shows red.
            val color = when (t.status?.lowercase()) {
                "success", "approved" -> R.color.green
                "pending", "placed" -> R.color.accent
                else -> R.color.red
            }
            status.setTextColor(ContextCompat.getColor(v.context, color))
        }
    }

    companion object {
        @JvmStatic
        fun onLoadFinished(activity: BasePageActivity) {
            activity.swipeRefresh.removeCallbacks(activity.loadTimeout)
            activity.swipeRefresh.isRefreshing = false
        }

        @JvmStatic
        fun onLoadTimeout(activity: BasePageActivity) {
            // If refreshing already stopped, no toast is shown; otherwise the spinner stops and
            // the timeout toast appears.
            if (!activity.swipeRefresh.isRefreshing) return
            activity.swipeRefresh.isRefreshing = false
            activity.showToast(activity.getString(R.string.page_load_timeout))
        }

        @JvmStatic
        fun onBackClick(activity: BasePageActivity, view: View) {
            activity.finish()
        }
    }
}
