/*
 * Shows a wallet page of five action cards inside the shared page template and keeps the toolbar
 * balance current from a network call. onCreate builds the cards in their hidden starting pose,
 * and a delayed main-thread post then triggers the staggered entrance animation. Card taps are
 * routed to listener objects that are given the activity and an integer code. The companion's
 * static helpers run a short press animation, wait, then start the target activity. fetchBalance
 * reads the stored mobile number, queries the API off the main thread, and hands the result or an
 * error toast back on the main thread.
 */
package com.om999.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.om999.R
import com.om999.network.RetrofitClient
import com.om999.util.PrefManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WalletActivity : BasePageActivity() {
    /**
     * Menu ids the base page uses to mark the wallet entry as selected in the drawer and bottom
     * navigation.
     */
    override val drawerMenuId: Int = R.id.nav_wallet
    override val bottomMenuId: Int = R.id.bottom_wallet

    /**
     * Set in onCreate before any balance fetch, since fetchBalance reads the mobile number from
     * it.
     */
    private lateinit var prefManager: PrefManager
    private lateinit var cardAddFunds: CardView
    private lateinit var cardWithdrawFunds: CardView
    private lateinit var cardBankDetails: CardView
    private lateinit var cardAddHistory: CardView
    private lateinit var cardWithdrawHistory: CardView

    override fun getPageLayoutId(): Int = R.layout.activity_page_template_wallet

    override fun pageTitleRes(): Int = R.string.toolbar_manage_funds

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefManager = PrefManager(this)
        setupWalletUI()
        fetchBalance()
        hideHistory()
    }

    override fun onResume() {
        super.onResume()
        fetchBalance()
    }

    /**
     * Only strips surrounding whitespace, so the toolbar shows the balance text otherwise as
     * received.
     */
    override fun formatToolbarBalance(value: String): String = value.trim()

    override fun configureToolbarForPage() {
        // A safe cast: if the toolbar's parent is not a View, the background tint is skipped while
        // the title and drawer icon are still recolored.
        val appBarLayout = toolbar.parent as? View
        appBarLayout?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.primary))
        applyDrawerIconColor(ContextCompat.getColor(this, R.color.primary))
    }

    private fun setupWalletUI() {
        // Without the template's container there is nowhere to inflate into, so the cards stay
        // uninitialized.
        val container = contentContainer ?: return
        // Clears whatever the template placed there so only the wallet actions view remains.
        container.removeAllViews()
        val layoutInflater = LayoutInflater.from(this)

        val walletView = layoutInflater.inflate(R.layout.view_wallet_actions, container, false)
        container.addView(walletView)

        cardAddFunds = walletView.findViewById(R.id.cardAddFunds)
        cardWithdrawFunds = walletView.findViewById(R.id.cardWithdrawFunds)
        cardAddHistory = walletView.findViewById(R.id.cardAddHistory)
        cardWithdrawHistory = walletView.findViewById(R.id.cardWithdrawHistory)
        cardBankDetails = walletView.findViewById(R.id.cardBankDetails)

        // Cards start hidden and are revealed by animateCards()
        val allCards = listOf(cardAddFunds, cardWithdrawFunds, cardBankDetails, cardAddHistory, cardWithdrawHistory)
        // These values equal the start values in animateCardIn, so the animation begins exactly
        // where the card already is and nothing jumps on the first frame.
        allCards.forEach { card ->
            card.alpha = 0f
            card.scaleX = 0.8f
            card.scaleY = 0.8f
            card.translationY = 40f
        }

        // The 150 ms delay lets the inflated layout attach before anything runs.
        Handler(Looper.getMainLooper()).postDelayed(WalletActionRunnable(this, 0), 150)

        cardAddFunds.setOnClickListener(WalletClickListener(this, 0))
        cardAddHistory.setOnClickListener(WalletButtonListener(this, 0))
        cardWithdrawFunds.setOnClickListener(DialogClickListener(this, 11))
        cardWithdrawHistory.setOnClickListener(WalletClickListener(this, 1))
        cardBankDetails.setOnClickListener(WalletButtonListener(this, 1))
    }

    private fun animateCards() {
        val cards = listOf(cardAddFunds, cardWithdrawFunds, cardBankDetails, cardAddHistory, cardWithdrawHistory)

        // Each card is delayed by its index times 80 ms: 0, 80, 160, 240 and 320 ms. With a 350 ms
        // run each, the last card settles about 670 ms after this call.
        cards.forEachIndexed { index, card ->
            Handler(Looper.getMainLooper()).postDelayed({
                animateCardIn(card)
            }, index * 80L)
        }
    }

    private fun animateCardIn(view: View) {
        val fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        val scaleUp = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1f)
        val scaleUpY = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1f)
        val slideUp = ObjectAnimator.ofFloat(view, "translationY", 40f, 0f)

        AnimatorSet().apply {
            playTogether(fadeIn, scaleUp, scaleUpY, slideUp)
            duration = 350L
            // A tension of 1.2 lets scale and slide pass their end values slightly before settling
            // at 1 and 0.
            interpolator = OvershootInterpolator(1.2f)
            start()
        }
    }

    /**
     * A 100 ms shrink to 95% followed by a 100 ms regrow, so the whole press takes about 200 ms.
     */
    private fun animateClick(view: View) {
        val scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.95f)
        val scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.95f)
        val scaleUpX = ObjectAnimator.ofFloat(view, "scaleX", 0.95f, 1f)
        val scaleUpY = ObjectAnimator.ofFloat(view, "scaleY", 0.95f, 1f)

        scaleDownX.duration = 100L
        scaleDownY.duration = 100L
        scaleUpX.duration = 100L
        scaleUpY.duration = 100L

        // Only the regrow overshoots, giving a small bounce past full size; the shrink keeps the
        // default interpolator.
        scaleUpX.interpolator = OvershootInterpolator(2f)
        scaleUpY.interpolator = OvershootInterpolator(2f)

        val scaleDown = AnimatorSet().apply {
            playTogether(scaleDownX, scaleDownY)
        }
        val scaleUp = AnimatorSet().apply {
            playTogether(scaleUpX, scaleUpY)
        }

        AnimatorSet().apply {
            playSequentially(scaleDown, scaleUp)
            start()
        }
    }

    /**
     * The template's transaction list and empty state are hidden because this page shows action
     * cards in their place.
     */
    private fun hideHistory() {
        hideEmptyState()
        rvTransactions.visibility = View.GONE
    }

    private fun fetchBalance() {
        // With no stored mobile number no request is sent and the toolbar balance is left as it
        // was.
        val mobile = prefManager.getMobile() ?: return

        // The request runs on the IO dispatcher, and each UI update switches back to Main.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful) {
                        if (response.body()?.success == true) {
                            // Reached only when the HTTP call succeeded and the body's success
                            // flag is true; the balance may still be null if the body has no data.
                            renderBalance(response.body()?.data?.balance)
                        } else {
                            showToast(response.body()?.message ?: "Could not fetch wallet")
                        }
                    } else {
                        // Non-2xx responses report just the status code, e.g. "Wallet fetch
                        // failed: 500", without reading the body.
                        showToast("Wallet fetch failed: ${response.code()}")
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showToast("Network error while fetching wallet balance")
                }
            }
        }
    }

    companion object {
        private fun openAfterClick(activity: WalletActivity, view: View, open: Runnable) {
            activity.animateClick(view)
            // The target opens 150 ms after the press starts, about halfway through the 100 ms
            // regrow, so navigation begins while the bounce is still playing.
            Handler(Looper.getMainLooper()).postDelayed(open, 150)
        }

        /**
         * Starts the target activity with a plain Intent that carries no extras.
         */
        private fun open(activity: WalletActivity, target: Class<*>) =
            activity.startActivity(Intent(activity, target))

        /**
         * These entry points take the activity as a parameter, so code holding only a
         * WalletActivity reference can run its private animation and navigation helpers.
         */
        @JvmStatic fun onAddFundsCardClick(activity: WalletActivity, view: View) =
            openAfterClick(activity, view) { open(activity, AddFundsActivity::class.java) }

        @JvmStatic fun onBankDetailsCardClick(activity: WalletActivity, view: View) =
            openAfterClick(activity, view) { open(activity, BankDetailsActivity::class.java) }

        @JvmStatic fun onAddHistoryCardClick(activity: WalletActivity, view: View) =
            openAfterClick(activity, view, WalletActionRunnable(activity, 1))

        @JvmStatic fun onWithdrawHistoryCardClick(activity: WalletActivity, view: View) =
            openAfterClick(activity, view, WalletRunnable(activity, 0))

        @JvmStatic fun onWithdrawFundsCardClick(activity: WalletActivity, view: View) =
            openAfterClick(activity, view, WalletRunnable(activity, 1))

        @JvmStatic fun runCardAnimations(activity: WalletActivity) = activity.animateCards()

        @JvmStatic fun openAddHistory(activity: WalletActivity) = open(activity, AddFundsHistoryActivity::class.java)

        @JvmStatic fun openWithdrawHistory(activity: WalletActivity) = open(activity, WithdrawHistoryActivity::class.java)

        @JvmStatic fun openWithdrawFunds(activity: WalletActivity) = open(activity, WithdrawFundsActivity::class.java)
    }
}
