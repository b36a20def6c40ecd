package com.om999.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.om999.R
import com.om999.network.RetrofitClient
import com.om999.util.PrefManager
import storage.SettingsManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.Calendar

import kotlin.random.Random

class AddFundsActivity : BasePageActivity() {

    override val drawerMenuId: Int = R.id.nav_wallet
    override val bottomMenuId: Int = R.id.bottom_wallet
    override fun initialBottomSelection(): Int? = null

    override fun configureToolbarForPage() {
        try {
            val primaryColor = ContextCompat.getColor(this, R.color.primary)
            val whiteColor = ContextCompat.getColor(this, R.color.white)

            (toolbar.parent as? View)?.setBackgroundColor(whiteColor)
            toolbar.setTitleTextColor(primaryColor)

            findViewById<View>(R.id.notificationContainer)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.walletBar)?.let { bar ->
                tvWalletBalance.visibility = View.GONE
                bar.removeAllViews()
                bar.orientation = LinearLayout.HORIZONTAL
                bar.gravity = Gravity.CENTER_VERTICAL
                bar.setBackgroundResource(R.drawable.bg_toolbar_wallet_pill_outline)
                bar.setPadding(dp(10), dp(5), dp(10), dp(5))

                tvDepositToolbarBalanceBadge = TextView(this).apply {
                    setTextColor(whiteColor)
                    textSize = 11f
                    gravity = Gravity.CENTER
                    setIncludeFontPadding(false)
                }
                val balanceDisc = FrameLayout(this).apply {
                    layoutParams = LinearLayout.LayoutParams(dp(26), dp(26))
                    setBackgroundResource(R.drawable.circle_primary_filled)
                    addView(
                        tvDepositToolbarBalanceBadge,
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            Gravity.CENTER
                        )
                    )
                }
                val iconDisc = ImageView(this).apply {
                    setBackgroundResource(R.drawable.circle_white_filled)
                    setImageResource(R.drawable.ic_wallet)
                    setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)
                    setPadding(dp(5), dp(5), dp(5), dp(5))
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }
                val iconParams = LinearLayout.LayoutParams(dp(28), dp(28)).apply {
                    marginStart = dp(8)
                }
                bar.addView(balanceDisc)
                bar.addView(iconDisc, iconParams)
            }
        } catch (e: Exception) {
            Log.e("AddFundsActivity", "Toolbar setup failed", e)
        } finally {
            applyDrawerIconColor(ContextCompat.getColor(this, R.color.primary))
        }
    }

    private var tvDepositToolbarBalanceBadge: TextView? = null
    private var tvAvailableBalanceCard: TextView? = null

    private lateinit var prefManager: PrefManager
    internal lateinit var settingsManager: SettingsManager

    internal var selectedUpi = "phonepe"
    // UPI details
    internal var payeeVpa = ""
    private val payeeName = "Om 999"
    internal var whatsappNumber = ""

    private lateinit var notificationsContainer: LinearLayout
    private lateinit var liveDot: View
    private lateinit var tvLiveCount: TextView
    private val handler = Handler(Looper.getMainLooper())
    private var notifBatchCount = 0

    // API Names cache
    internal val cachedNames = mutableListOf<String>()
    private var notificationRunnable: Runnable? = null

    // UPI state
    private var lastTxnRef: String? = null
    private lateinit var upiPaymentLauncher: ActivityResultLauncher<Intent>
    private var pendingAmount = ""
    private var isSubmittingDeposit = false

    // Amount ranges for realistic fake deposits (INR)
    private val amountRanges = listOf(
        100..500,
        500..1000,
        1000..2500,
        2500..5000,
        5000..10000,
        10000..25000,
        500..3000,
        200..800
    )

    private val depositMessages = listOf(
        "Deposited via UPI", "Added to wallet", "Fund added successfully",
        "Deposit credited", "UPI deposit done", "Instant deposit",
        "Wallet topped up", "Funds received", "Payment successful"
    )

    private val timeLabels = listOf(
        "just now", "1 min ago", "2 min ago", "3 min ago",
        "5 min ago", "just now", "just now", "1 min ago", "2 min ago"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        upiPaymentLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            handleUpiResponse(result.data, result.resultCode)
        }
        super.onCreate(savedInstanceState)
        lastTxnRef = savedInstanceState?.getString("last_txn_ref")
        pendingAmount = savedInstanceState?.getString("pending_amount") ?: ""

        val bgColor = ContextCompat.getColor(this, R.color.white)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setBackgroundColor(bgColor)

        prefManager = PrefManager(this)
        settingsManager = SettingsManager(this)
        setupUI()
        handler.post(AddFundsRunnable(this, 0))
        handler.postDelayed(AddFundsRunnable(this, 1), 400)
        fetchSettings()
        fetchContactInfo()
        overrideBottomNavForAddFunds()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("last_txn_ref", lastTxnRef)
        outState.putString("pending_amount", pendingAmount)
    }

    override fun pageTitleRes(): Int = R.string.toolbar_deposit_funds

    override fun renderBalance(balance: String?) {
        val displayBalance = balance?.trim() ?: "0"
        tvDepositToolbarBalanceBadge?.text = balanceBadgeDigits(displayBalance)
        tvAvailableBalanceCard?.text = "Available Balance ${formatToolbarBalance(displayBalance)}"
        headerBalance?.text = "₹ $displayBalance"
    }

    override fun onPullToRefresh() {
        super.onPullToRefresh()
        fetchSettings()
    }

    private fun overrideBottomNavForAddFunds() {
        bottomNavigation.setOnItemSelectedListener { item ->
            if (suppressBottomNavAddFunds) return@setOnItemSelectedListener true
            val targetClass = when (item.itemId) {
                R.id.bottom_home -> HomeActivity::class.java
                R.id.bottom_winning -> WinningActivity::class.java
                R.id.bottom_passbook -> PassbookActivity::class.java
                R.id.bottom_chat -> {
                    GetSupportBottomSheet.show(this)
                    suppressBottomNavAddFunds = true
                    bottomNavigation.selectedItemId = R.id.bottom_wallet
                    bottomNavigation.post { suppressBottomNavAddFunds = false }
                    return@setOnItemSelectedListener true
                }
                R.id.bottom_wallet -> return@setOnItemSelectedListener true
                else -> return@setOnItemSelectedListener false
            }
            startActivity(Intent(this, targetClass))
            finish()
            true
        }
        bottomNavigation.selectedItemId = R.id.bottom_wallet
    }

    private var suppressBottomNavAddFunds = false

    private fun balanceBadgeDigits(balanceToShow: String): String {
        val wholeRupees = balanceToShow.substringBefore(".").ifBlank { balanceToShow }
        return if (wholeRupees.length > 5) {
            wholeRupees.take(4) + "…"
        } else {
            wholeRupees
        }
    }

    private fun setupUI() {
        val container = contentContainer
        if (container == null) {
            Log.e("AddFundsActivity", "contentContainer is null")
            showToast("Could not load deposit screen")
            finish()
            return
        }
        try {
            container.removeAllViews()
            val root = LayoutInflater.from(this).inflate(R.layout.activity_add_funds, container, false)
            container.addView(root)
            bindDepositContent(root)
        } catch (e: Exception) {
            Log.e("AddFundsActivity", "Failed to inflate deposit layout", e)
            showToast("Could not open deposit screen")
            finish()
        }
    }

    private fun bindDepositContent(root: View) {
        val etAmount = root.findViewById<EditText>(R.id.etAmount)
        val btnSubmit = root.findViewById<Button>(R.id.btnSubmitAddFunds)
        val tvDepositUserName = root.findViewById<TextView>(R.id.tvDepositUserName)
        tvDepositUserName.text = prefManager.getName() ?: "User"
        val tvDepositUserMobile = root.findViewById<TextView>(R.id.tvDepositUserMobile)
        tvDepositUserMobile.text = prefManager.getUserId() ?: ""

        tvAvailableBalanceCard = root.findViewById(R.id.tvAvailableBalanceCard)
        root.findViewById<ImageView>(R.id.ivDepositLogo)?.setImageResource(R.drawable.ic_app_logo)
        root.findViewById<LinearLayout>(R.id.rowDepositSupport).setOnClickListener {
            openWhatsAppSupport()
        }

        val quickAmountButtons = listOf(
            R.id.btnQuickAmount50 to 50,
            R.id.btnQuickAmount100 to 100,
            R.id.btnQuickAmount200 to 200,
            R.id.btnQuickAmount300 to 300,
            R.id.btnQuickAmount500 to 500,
            R.id.btnQuickAmount1000 to 1000,
            R.id.btnQuickAmount2000 to 2000,
            R.id.btnQuickAmount5000 to 5000
        )

        quickAmountButtons.forEach { (buttonId, amount) ->
            root.findViewById<TextView>(buttonId).setOnClickListener(BidClickListener(amount, 0, etAmount))
        }

        etAmount.setText("500")
        etAmount.setSelection(etAmount.text?.length ?: 0)

        btnSubmit.setOnClickListener {
            val amount = etAmount.text?.toString()?.trim().orEmpty()
            if (amount.isEmpty()) {
                showToast("Enter amount")
                return@setOnClickListener
            }
            val amountInt = amount.toIntOrNull()
            if (amountInt == null || amountInt <= 0) {
                showToast("Enter valid amount")
                return@setOnClickListener
            }

            lifecycleScope.launch {
                settingsManager.fetchSettingsFromServer()
                val check = settingsManager.checkDepositAmount(amountInt)
                if (!check.allowed) {
                    showToast(check.message)
                    return@launch
                }
                startUpiFlow(amount, selectedUpi)
            }
        }

        // Setup Live Notifications
        notificationsContainer = root.findViewById<LinearLayout>(R.id.notificationsContainer)
        tvLiveCount = root.findViewById<TextView>(R.id.tvLiveCount)
        liveDot = root.findViewById<View>(R.id.liveDot)
        setupFakeNotifications()
    }

    private fun fetchSettings() {
        lifecycleScope.launch {
            settingsManager.fetchSettingsFromServer()
            updateDepositLimitsUI()
        }
    }

    private fun fetchContactInfo() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val res = RetrofitClient.apiService.getContact(emptyList())
                withContext(Dispatchers.Main) {
                    val defaultPhone = {
                        contentContainer?.findViewById<TextView>(R.id.tvDepositSupportPhone)
                            ?.text = getString(R.string.default_contact_phone)
                    }
                    if (res.isSuccessful && res.body()?.success == true) {
                        res.body()?.data?.let { contact ->
                            payeeVpa = contact.upiId?.takeIf { it.isNotBlank() }
                                ?: contact.manualUpi?.takeIf { it.isNotBlank() }
                                ?: payeeVpa
                            whatsappNumber = contact.whatsapp ?: ""
                            val cleanPhone = whatsappNumber.replace(Regex("[^0-9]"), "")
                            contentContainer?.findViewById<TextView>(R.id.tvDepositSupportPhone)?.let { tv ->
                                if (cleanPhone.isNotBlank()) {
                                    tv.text = cleanPhone
                                } else {
                                    tv.text = getString(R.string.default_contact_phone)
                                }
                            }
                        }
                    } else {
                        defaultPhone()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    contentContainer?.findViewById<TextView>(R.id.tvDepositSupportPhone)
                        ?.text = getString(R.string.default_contact_phone)
                }
            }
        }
    }

    private fun openWhatsAppSupport() {
        if (whatsappNumber.isBlank()) {
            showToast(getString(R.string.support_whatsapp_unavailable))
            return
        }

        try {
            val message = "\nHi, I need help with deposit.\n\nName: ${prefManager.getName() ?: "User"}\nMobile: ${prefManager.getUserId() ?: ""}\n\nI am having problem with deposit.\n            ".trimIndent()
            val cleanNumber = whatsappNumber.replace(Regex("[^0-9]"), "")
            val url = "https://wa.me/$cleanNumber?text=${Uri.encode(message)}"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            showToast("Could not open WhatsApp")
        }
    }

    private fun updateDepositLimitsUI() {
        val minWarning = contentContainer?.findViewById<TextView>(R.id.tvMinDepositWarning)
        minWarning?.text = "*Minimum Deposit ${settingsManager.getMinDeposit()}"
    }

    internal fun startUpiFlow(amount: String, upiApp: String) {
        val mobile = prefManager.getUserId()
        if (mobile.isNullOrBlank()) {
            showToast("User not logged in")
            return
        }
        if (isSubmittingDeposit) return

        lifecycleScope.launch {
            if (payeeVpa.isBlank()) {
                loadPayeeVpa()
            }
            if (payeeVpa.isBlank()) {
                showToast("UPI receiver not configured. Contact support.")
                return@launch
            }

            val txnRef = generateTxnRef()
            lastTxnRef = txnRef
            pendingAmount = amount

            val launched = launchUpiIntent(amount, txnRef, upiApp)
            if (!launched) {
                showToast("Could not launch UPI app")
            }
        }
    }

    private suspend fun loadPayeeVpa() {
        withContext(Dispatchers.IO) {
            try {
                val res = RetrofitClient.apiService.getContact(emptyList())
                if (res.isSuccessful && res.body()?.success == true) {
                    res.body()?.data?.let { contact ->
                        payeeVpa = contact.upiId?.takeIf { it.isNotBlank() }
                            ?: contact.manualUpi?.takeIf { it.isNotBlank() }
                            ?: ""
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun generateTxnRef(): String {
        val time = System.currentTimeMillis()
        val random = (100000..999999).random()
        val ref = "BM${time}$random"
        return ref.take(30)
    }

    private fun launchUpiIntent(amount: String, txnRef: String, upiApp: String): Boolean {
        val tn = Uri.encode("Deposit $txnRef")
        val upiUri = ("upi://pay?pa=$payeeVpa" +
            "&pn=${Uri.encode(payeeName)}" +
            "&tn=$tn" +
            "&am=$amount" +
            "&cu=INR" +
            "&tr=$txnRef").toUri()

        val baseIntent = Intent(Intent.ACTION_VIEW).apply { data = upiUri }

        return try {
            val targetPackage = resolveInstalledUpiPackage(upiApp, baseIntent)
            if (!targetPackage.isNullOrBlank()) {
                val intentForApp = Intent(Intent.ACTION_VIEW).apply {
                    data = upiUri
                    setPackage(targetPackage)
                }
                upiPaymentLauncher.launch(intentForApp)
                return true
            }

            val matches = packageManager.queryIntentActivities(baseIntent, 0)
            if (matches.isNotEmpty()) {
                showToast("Opening UPI…")
                upiPaymentLauncher.launch(Intent.createChooser(baseIntent, "Pay with UPI"))
                true
            } else {
                showToast("No UPI app found")
                false
            }
        } catch (e: ActivityNotFoundException) {
            showToast("No UPI app found")
            false
        }
    }

    /**
     * Resolves the selected UPI app name (phonepe / gpay / paytm) to an installed UPI app package.
     */
    private fun resolveInstalledUpiPackage(selected: String, baseIntent: Intent): String? {
        val matches = packageManager.queryIntentActivities(baseIntent, 0)
        if (matches.isEmpty()) return null

        val installedPackages = matches.map { it.activityInfo.packageName }
        val installedLower = installedPackages.map { it.lowercase() }

        val preferredPackages = when (selected.lowercase()) {
            "phonepe" -> listOf(
                "com.phonepe.app",
                "com.phonepe.app.business",
                "com.phonepe.app.consumer"
            )
            "gpay", "google pay", "googlepay" -> listOf("com.google.android.apps.nbu.paisa.user")
            "paytm" -> listOf("net.one97.paytm", "com.paytm.app")
            else -> emptyList()
        }

        for (pkg in preferredPackages) {
            if (pkg.lowercase() in installedLower) return pkg
        }

        val keyword = when (selected.lowercase()) {
            "phonepe" -> "phonepe"
            "gpay", "google pay", "googlepay" -> "gpay"
            "paytm" -> "paytm"
            else -> ""
        }
        if (keyword.isNotBlank()) {
            for (info in matches) {
                val pkg = info.activityInfo.packageName
                val label = info.loadLabel(packageManager)?.toString().orEmpty()
                if (pkg.contains(keyword, ignoreCase = true) ||
                    label.contains(keyword, ignoreCase = true)
                ) {
                    return pkg
                }
            }
        }

        return null
    }

    private fun handleUpiResponse(data: Intent?, resultCode: Int) {
        val responseStr = data?.getStringExtra("response") ?: data?.dataString ?: ""
        val response = parseUpiResponse(responseStr)
        val status = (response["status"] ?: "").lowercase()
        val txnId = response["txnid"]
            ?: response["txn_id"]
            ?: response["tr"]
            ?: ""
        val responseCode = response["responsecode"] ?: response["response_code"] ?: ""
        val isSuccess = status.contains("success")
        val isPinFailure = responseCode.equals("u69", ignoreCase = true)
        val isUserCancelled = status.contains("cancel") ||
            (status.contains("failure") && !isPinFailure)

        when {
            isSuccess -> finalizeDepositOnServer("success", txnId)
            isPinFailure -> {
                showToast("Wrong UPI PIN. Please try again.")
            }
            isUserCancelled -> showToast("Payment cancelled")
            (resultCode == android.app.Activity.RESULT_OK && responseStr.isBlank()) ||
                status.isBlank() -> {
                showPaymentConfirmDialog(txnId)
            }
            else -> finalizeDepositOnServer("pending", txnId)
        }
    }

    private fun showPaymentConfirmDialog(txnId: String) {
        AlertDialog.Builder(this)
            .setTitle("Confirm payment")
            .setMessage("If you completed the UPI payment, tap Confirm so we can credit your wallet.")
            .setPositiveButton("Payment done") { _, _ ->
                finalizeDepositOnServer("success", txnId)
            }
            .setNegativeButton("Cancelled", null)
            .show()
    }

    private fun finalizeDepositOnServer(status: String, txnId: String) {
        lifecycleScope.launch {
            if (isSubmittingDeposit) return@launch
            isSubmittingDeposit = true
            val success = completeDeposit(status, txnId)
            isSubmittingDeposit = false

            val message = when {
                success && status == "success" -> "Deposit successful! Balance updated."
                success -> "Deposit recorded. Balance will update shortly."
                else -> "Could not confirm deposit. Contact support with reference: ${lastTxnRef ?: ""}"
            }
            showToast(message)
        }
    }

    private fun parseUpiResponse(response: String): Map<String, String> {
        if (response.isBlank()) return emptyMap()
        return response
            .split("&")
            .mapNotNull { part ->
                val tokens = part.split("=")
                if (tokens.size >= 2) {
                    val key = tokens[0].lowercase()
                    val value = Uri.decode(tokens.subList(1, tokens.size).joinToString("="))
                    key to value
                } else null
            }
            .toMap()
    }

    private suspend fun completeDeposit(status: String, txnId: String): Boolean {
        val mobile = prefManager.getUserId() ?: return false
        val refId = lastTxnRef ?: return false
        val amount = pendingAmount
        if (amount.isBlank()) return false
        return withContext(Dispatchers.IO) {
            try {
                val body = mutableMapOf(
                    "mobile" to mobile,
                    "amount" to amount,
                    "utr" to refId,
                    "status" to status
                )
                if (txnId.isNotBlank()) {
                    body["txn_id"] = txnId
                }

                val res = RetrofitClient.apiService.createDeposit(body)
                res.isSuccessful && res.body()?.success == true
            } catch (e: Exception) {
                false
            }
        }
    }

    private fun setupFakeNotifications() {
        val blink = AnimationUtils.loadAnimation(this, R.anim.pulse_live_dot)
        liveDot.startAnimation(blink)

        updateLiveCounter()

        // Fetch display names from API
        fetchRandomNames()
    }

    private fun fetchRandomNames() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val url = java.net.URL("https://random-indian-name-generator.vercel.app/api/random_names/30")
                val jsonStr = url.readText(Charsets.UTF_8)
                val jsonArray = org.json.JSONArray(jsonStr)

                val names = mutableListOf<String>()
                for (i in 0 until jsonArray.length()) {
                    val obj = jsonArray.getJSONObject(i)
                    val fn = obj.optString("firstName", "")
                    val ln = obj.optString("lastName", "")
                    if (fn.isNotEmpty()) {
                        // 50% chance: initial form (when a last name exists), otherwise full name
                        val display = if (Random.nextBoolean() && ln.isNotEmpty()) {
                            "$fn ${ln.first()}."
                        } else {
                            "$fn $ln".trim()
                        }
                        names.add(display)
                    }
                }

                withContext(Dispatchers.Main) {
                    cachedNames.clear()
                    cachedNames.addAll(names)
                    startNotificationCycle()
                }
            } catch (e: Exception) {
                // Fallback to hardcoded names
                withContext(Dispatchers.Main) {
                    val fallbackNames = listOf(
                        "Rahul S.", "Priya Patel", "Amit K.", "Sneha Gupta",
                        "Vikram Singh", "Anjali V.", "Rajesh Y.", "Pooja Joshi",
                        "Suresh R.", "Kavita M.", "Deepak Nair", "Meera D.",
                        "Rohit Sharma", "Neha G.", "Arjun P.", "Divya Kapoor",
                        "Karan M.", "Ritu Singh", "Manish T.", "Swati Jain"
                    )
                    cachedNames.addAll(fallbackNames)
                    startNotificationCycle()
                }
            }
        }
    }

    private fun startNotificationCycle() {
        showNotificationBatch()
    }

    private fun updateLiveCounter() {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val baseCount = when {
            hour < 10 -> Random.nextInt(2100, 3400)
            hour < 14 -> Random.nextInt(4500, 7200)
            hour < 18 -> Random.nextInt(5800, 9400)
            hour < 22 -> Random.nextInt(8200, 12600)
            else -> Random.nextInt(3200, 5800)
        }
        val jitter = Random.nextInt(-200, 200)
        tvLiveCount.text = "${String.format("%,d", baseCount + jitter)} people depositing right now"

        handler.postDelayed({
            if (!isFinishing && !isDestroyed) {
                updateLiveCounter()
            }
        }, Random.nextLong(8000, 14000))
    }

    private fun showNotificationBatch() {
        if (isFinishing || isDestroyed) return
        if (cachedNames.isEmpty()) return

        val existingCount = notificationsContainer.childCount

        if (existingCount > 0) {
            for (i in 0 until existingCount) {
                val child = notificationsContainer.getChildAt(i)
                child?.animate()
                    ?.alpha(0f)
                    ?.translationY(-dp(10).toFloat())
                    ?.setDuration(250)
                    ?.start()
            }
            handler.postDelayed({
                if (!isFinishing && !isDestroyed) {
                    notificationsContainer.removeAllViews()
                    addNewNotifications()
                }
            }, 300)
        } else {
            addNewNotifications()
        }
    }

    private fun addNewNotifications() {
        if (isFinishing || isDestroyed) return

        notifBatchCount++

        val batchSize = when {
            notifBatchCount % 5 == 0 -> 2
            notifBatchCount % 3 == 0 -> 4
            else -> 3
        }

        val usedNames = mutableSetOf<String>()

        for (i in 0 until batchSize) {
            var name: String
            do {
                name = cachedNames.random()
            } while (usedNames.contains(name) && usedNames.size < cachedNames.size)
            usedNames.add(name)

            val range = amountRanges.random()
            var amount = Random.nextInt(range.first, range.last + 1)
            if (Random.nextInt(10) < 6) {
                val rounding = if (amount > 2000) 100 else 50
                amount = ((amount + rounding / 2) / rounding) * rounding
            }

            val notifView = createNotificationView(
                name = name,
                amount = amount,
                msg = depositMessages.random(),
                time = timeLabels.random()
            )

            notifView.alpha = 0f
            notifView.translationY = dp(12).toFloat()
            notificationsContainer.addView(notifView)

            val delay = (Random.nextInt(120, 200) * i).toLong()
            notifView.animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(delay)
                .setDuration(350)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }

        val nextDelay = Random.nextLong(3500, 7000)
        val runnable = Runnable { showNotificationBatch() }
        notificationRunnable = runnable
        handler.postDelayed(runnable, nextDelay)
    }

    private fun createNotificationView(name: String, amount: Int, msg: String, time: String): View {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.item_fake_deposit_notif, notificationsContainer, false)
        view.findViewById<TextView>(R.id.tvNotifName).text = name
        view.findViewById<TextView>(R.id.tvNotifMessage).text = msg
        view.findViewById<TextView>(R.id.tvNotifAmount).text = "+₹${String.format("%,d", amount)}"
        view.findViewById<TextView>(R.id.tvNotifTime).text = time
        return view
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    override fun onDestroy() {
        super.onDestroy()
        notificationRunnable?.let { handler.removeCallbacks(it) }
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        @JvmStatic
        fun onQuickAmountClick(etAmount: EditText, amount: Int, view: View) {
            etAmount.setText(amount.toString())
            etAmount.setSelection(etAmount.text?.length ?: 0)
        }

        @JvmStatic
        fun runEnterAnimation(activity: AddFundsActivity) {
            val content = activity.contentContainer?.getChildAt(0) ?: return
            content.alpha = 0f
            content.translationY = activity.dp(24).toFloat()
            content.animate().alpha(1f).translationY(0f).setDuration(300)
                .setInterpolator(DecelerateInterpolator()).start()
        }

        @JvmStatic
        fun runHighlightAnimation(activity: AddFundsActivity) {
            val field = activity.contentContainer?.findViewById<View>(R.id.etAmount) ?: return
            field.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150)
                .withEndAction { field.animate().scaleX(1f).scaleY(1f).setDuration(150).start() }
                .start()
        }
    }
}
