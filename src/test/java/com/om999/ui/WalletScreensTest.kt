/*
 * Robolectric tests for the wallet screens and their rules, run against TestBackend's server with
 * a fresh user named "Wallet" for each test. Balances are read back through the Retrofit API, and
 * expected values are the welcome bonus plus deposits minus withdrawals. Deposits through
 * AddFundsActivity are simulated end to end. A fake PhonePe activity is registered so that the
 * upi: intent resolves, then the test pops the started intent and feeds back a result code and
 * response string. Several tests also set up server state directly (deposits, bank details,
 * withdraw requests) before opening a screen. One test rewrites the data file's withdraw hours and
 * restores the file in finally.
 */
package com.om999.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.om999.R
import com.om999.TestBackend
import com.om999.network.RetrofitClient
import com.om999.util.PrefManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import storage.SettingsManager
import java.nio.file.Files
import java.time.Duration
import java.time.LocalTime

/** New users start with the stub's ₹50 welcome bonus; deposits 100..50000, withdrawals 500..25000. */
@RunWith(RobolectricTestRunner::class)
class WalletScreensTest {
    /**
     * A getter, so every call reads the current RetrofitClient.apiService.
     */
    private val api get() = RetrofitClient.apiService
    private lateinit var mobile: String

    @Before
    fun setUp() {
        // The name given here is what the profile test expects to see first.
        mobile = TestBackend.signInNewUser("Wallet")
    }

    /**
     * setup() runs the full lifecycle up to visible before the activity is returned.
     */
    private fun <T : Activity> open(cls: Class<T>) = Robolectric.buildActivity(cls).setup().get()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The server sends the balance as a string, which is parsed to a Double; the !! operators fail
     * the test if any part is missing.
     */
    private fun balance() = runBlocking { api.getWalletBalance(mapOf("mobile" to mobile)).body()!!.data!!.balance!!.toDouble() }
    /**
     * Waits until the latest toast has this exact text rather than asserting at once, because most
     * of these messages follow a server reply.
     */
    private fun toast(text: String) = TestBackend.waitFor { ShadowToast.getTextOfLatestToast() == text }
    private fun deposit(amount: String) = runBlocking {
        // Marked success, so the amount is meant to be credited at once. The UTR is built from the
        // mobile and the amount, so different users or amounts never share one.
        api.createDeposit(mapOf("mobile" to mobile, "amount" to amount, "utr" to "W$mobile$amount", "status" to "success"))
    }
    /**
     * The cast assumes the latest dialog is an AppCompat AlertDialog; any other dialog type makes
     * the test fail with a ClassCastException.
     */
    private fun confirmDialog() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)

    /**
     * Simulates one UPI payment. It types the amount, submits, and waits until the screen has
     * started an activity for result. It then pops that request, checks it targets the PhonePe
     * package, and hands back resultCode with the given response extra. A null response sends the
     * extra with no value.
     */
    private fun AddFundsActivity.pay(amount: String, resultCode: Int, response: String?, screen: ActivityController<AddFundsActivity>? = null) {
        findViewById<EditText>(R.id.etAmount).setText(amount)
        click(R.id.btnSubmitAddFunds)
        TestBackend.waitFor { shadowOf(this).peekNextStartedActivityForResult() != null }
        val sent = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals("com.phonepe.app", sent.`package`)
        // When a controller is passed, the activity is recreated first and the result goes to the
        // new instance, which checks that a pending payment survives recreation.
        shadowOf(screen?.recreate()?.get() ?: this).receiveResult(sent, resultCode, Intent().putExtra("response", response))
    }

    private fun openDeposit(): AddFundsActivity {
        val app = RuntimeEnvironment.getApplication()
        val upi = ComponentName("com.phonepe.app", "com.phonepe.app.Pay")
        // Without a registered activity that matches a VIEW intent with a upi: scheme, the package
        // manager would find no app to pay with.
        shadowOf(app.packageManager).addActivityIfNotPresent(upi)
        shadowOf(app.packageManager).addIntentFilterForActivity(upi, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("upi")
        })
        // The minimum-deposit text is used as a sign that the screen's settings have loaded before
        // any amount is typed.
        return open(AddFundsActivity::class.java).also { a ->
            TestBackend.waitFor { a.text(R.id.tvMinDepositWarning) == "*Minimum Deposit 100" }
        }
    }

    private fun openWithdraw() = open(WithdrawFundsActivity::class.java).also { a ->
        TestBackend.waitFor { a.text(R.id.tvWithdrawSupportPhone) == "919876543210" && a.text(R.id.tvWalletBalance) != "₹ 0" }
    }

    /**
     * The default payment text suits UPI; the bank test passes its own text.
     */
    private fun WithdrawFundsActivity.request(amount: String, payment: String = "upi@bank") {
        findViewById<EditText>(R.id.etWithdrawAmount).setText(amount)
        findViewById<EditText>(R.id.etWithdrawPayment).setText(payment)
        click(R.id.btnSubmitWithdraw)
    }

    @Test
    fun walletShowsTheBalanceAndEachCardOpensItsScreen() {
        val a = open(WalletActivity::class.java)
        // The welcome bonus is shown with two decimals, as "50.00".
        TestBackend.waitFor { a.tvWalletBalance.text == "50.00" }
        val bar = ((a.toolbar.parent as View).background as ColorDrawable).color
        // Checks the balance is not drawn in the same colour as the bar behind it; the cast fails
        // if that background is not a plain ColorDrawable.
        assertTrue(a.tvWalletBalance.currentTextColor != bar)
        mapOf(R.id.cardAddFunds to AddFundsActivity::class, R.id.cardWithdrawFunds to WithdrawFundsActivity::class,
            R.id.cardBankDetails to BankDetailsActivity::class, R.id.cardAddHistory to AddFundsHistoryActivity::class,
            R.id.cardWithdrawHistory to WithdrawHistoryActivity::class).forEach { (card, screen) ->
            a.click(card)
            // Advancing looper time by 200 ms lets a delayed or posted start run before its intent
            // is popped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            assertEquals(screen.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun depositRefusesBelowMinimumCreditsAPaidAmountAndRecordsNothingOnCancel() {
        val a = openDeposit()
        // The quick amount 50 is below the 100 minimum, so submitting is refused and no payment is
        // started.
        a.click(R.id.btnQuickAmount50)
        a.click(R.id.btnSubmitAddFunds)
        toast("Minimum deposit is ₹100")
        a.pay("500", Activity.RESULT_OK, "txnId=T1&Status=SUCCESS&responseCode=00")
        toast("Deposit successful! Balance updated.")
        // 50 bonus + 500 paid = 550.
        assertEquals(550.0, balance(), 0.001)
        a.pay("300", Activity.RESULT_CANCELED, "Status=FAILURE&responseCode=ZD")
        toast("Payment cancelled")
        // A cancelled payment leaves the balance at 550.
        assertEquals(550.0, balance(), 0.001)
    }

    @Test
    fun withdrawRefusesBelowMinimumAndAValidRequestDebitsTheBalance() {
        deposit("1000")
        val a = openWithdraw()
        a.request("100")
        // 100 is below the 500 minimum.
        toast("Minimum withdrawal is ₹500")
        a.request("600")
        toast("Withdrawal request submitted")
        // 50 bonus + 1000 deposited − 600 withdrawn = 450.
        assertEquals(450.0, balance(), 0.001)
    }

    @Test
    fun withdrawMethodUpiEmptiesTheBankDetailsAndIsRecordedWithTheTypedId() {
        deposit("1000")
        // Saves bank details through the API, so the withdraw screen should prefill them.
        runBlocking { api.getBankDetails(mapOf("mobile" to mobile, "action" to "save", "account_number" to "123", "ifsc" to "X0")) }
        val a = openWithdraw()
        TestBackend.waitFor { a.text(R.id.etWithdrawPayment).contains("A/C: 123") }
        a.click(R.id.rbWithdrawUpi)
        // Switching to UPI clears the bank text that was prefilled.
        assertEquals("", a.text(R.id.etWithdrawPayment))
        a.request("600", "me@upi")
        toast("Withdrawal request submitted")
        val sent = runBlocking { api.getTransactions(mapOf("mobile" to mobile, "type" to "withdraw")).body()!!.data!!.transactions }
        // The recorded note is the method, a space and the typed details.
        assertEquals(listOf("upi me@upi"), sent.map { it.note })
        a.click(R.id.rbWithdrawBank)
        // Switching back to bank restores the saved bank text.
        assertTrue(a.text(R.id.etWithdrawPayment).contains("A/C: 123"))
    }

    @Test
    fun bankDetailsEditCancelSaveConfirmStoresThemAndWithdrawPrefillsThem() {
        val a = open(BankDetailsActivity::class.java)
        val fields = listOf(R.id.etAccountHolder, R.id.etBankName, R.id.etAccountNumber, R.id.etIfsc).map { a.findViewById<EditText>(it) }
        // The fields stay read-only until edit is pressed.
        assertFalse(fields[0].isEnabled)
        a.click(R.id.btnEditBank)
        fields.zip(listOf("A", "B", "123", "X0")).forEach { (f, v) -> f.setText(v) }
        a.click(R.id.btnCancelBank)
        // Cancel throws away the typed values. Nothing has been saved yet, so the field returns to
        // empty.
        assertEquals("", fields[0].text.toString())
        a.click(R.id.btnEditBank)
        fields.zip(listOf("A", "B", "123", "X0")).forEach { (f, v) -> f.setText(v) }
        a.click(R.id.btnSaveBank)
        // Saving asks for confirmation first; the success toast only follows the positive button.
        confirmDialog().performClick()
        toast("Bank details saved")
        assertFalse(fields[0].isEnabled)
        val w = openWithdraw()
        // The prefill joins holder, bank name, account number and IFSC with " | ".
        TestBackend.waitFor { w.text(R.id.etWithdrawPayment) == "A | B | A/C: 123 | IFSC: X0" }
    }

    @Test
    fun historiesListThisUsersRowsOrTheEmptyStateAndPassbookFilterNarrows() {
        deposit("1000")
        // Gives the user one deposit and one withdrawal, so add history shows 1 row, winnings 0
        // and the passbook 2.
        runBlocking { api.submitWithdraw(mapOf("mobile" to mobile, "amount" to "600", "method" to "bank", "payment_details" to "x")) }
        // The value is -1 while the adapter is not yet set, so waiting for 0 rows cannot pass
        // before the list has loaded.
        fun rows(a: BasePageActivity) = a.rvTransactions.adapter?.itemCount ?: -1
        val adds = open(AddFundsHistoryActivity::class.java)
        TestBackend.waitFor { rows(adds) == 1 }
        val wins = open(WinningActivity::class.java)
        TestBackend.waitFor { rows(wins) == 0 }
        assertEquals(View.VISIBLE, wins.findViewById<View>(R.id.emptyState).visibility)
        val book = open(PassbookActivity::class.java)
        TestBackend.waitFor { rows(book) == 2 }
        book.click(R.id.btnHistoryFilter)
        assertEquals("Deposits", book.text(R.id.btnHistoryFilter))
        // The first filter click narrows the passbook to deposits, leaving 1 of its 2 rows.
        assertEquals(1, rows(book))
        book.click(R.id.btnHistoryBack)
        assertTrue(book.isFinishing)
    }

    @Test
    fun profileEditChangesTheNameOnTheServerAndInPrefs() {
        val a = open(ProfileActivity::class.java)
        assertEquals("Wallet", a.text(R.id.tvProfileName))
        a.click(R.id.btnEditProfile)
        // The edit dialog's input has the id android.R.id.edit.
        ShadowDialog.getLatestDialog().findViewById<EditText>(android.R.id.edit).setText("Renamed")
        confirmDialog().performClick()
        toast("Profile updated")
        assertEquals("Renamed", a.text(R.id.tvProfileName))
        assertEquals("Renamed", PrefManager(a).getName())
        // The new name must reach both local prefs and the server.
        assertEquals("Renamed", runBlocking { api.checkMobile(mapOf("mobile" to mobile)).body()!!.data!!.name })
    }

    @Test
    fun depositLimitsComeFromSettings() {
        val settings = SettingsManager(RuntimeEnvironment.getApplication())
        // 99 and 50001 fall just outside the limits, and 100 is accepted, so the minimum is
        // inclusive.
        assertEquals("Minimum deposit is ₹100", settings.checkDepositAmount(99).message)
        assertEquals("Maximum deposit is ₹50000", settings.checkDepositAmount(50001).message)
        assertTrue(settings.checkDepositAmount(100).allowed)
    }

    @Test
    fun upiWrongPinRecordsNothingEmptyAnswerCreditsAfterPaymentDonePendingIsRecordedUncreditedAndAPaymentSurvivesRecreation() {
        val a = openDeposit()
        // Code U69 gives the wrong-PIN toast and credits nothing; the balance checked below is
        // still 50 + 200.
        a.pay("200", Activity.RESULT_OK, "Status=FAILURE&responseCode=U69")
        toast("Wrong UPI PIN. Please try again.")
        // An OK result with no response leaves the screen unsure, so it asks whether the payment
        // was made; confirming credits 200, giving 250.
        a.pay("200", Activity.RESULT_OK, null)
        confirmDialog().performClick()
        toast("Deposit successful! Balance updated.")
        assertEquals(250.0, balance(), 0.001)
        // Status SUBMITTED is recorded as pending, so the balance stays at 250.
        a.pay("300", Activity.RESULT_OK, "txnId=T2&Status=SUBMITTED")
        toast("Deposit recorded. Balance will update shortly.")
        assertEquals(250.0, balance(), 0.001)
        // A separate controller is built so that pay can recreate this screen before the result is
        // delivered.
        val screen = Robolectric.buildActivity(AddFundsActivity::class.java).setup()
        TestBackend.waitFor { screen.get().text(R.id.tvMinDepositWarning) == "*Minimum Deposit 100" }
        screen.get().pay("400", Activity.RESULT_OK, "txnId=T3&Status=SUCCESS", screen)
        toast("Deposit successful! Balance updated.")
        // 250 + 400 = 650 after the recreated screen handles the result.
        assertEquals(650.0, balance(), 0.001)
    }

    @Test
    fun withdrawRefusesEmptyAboveMaximumAboveBalanceAndWhileClosed() {
        deposit("1000")
        val a = openWithdraw()
        a.request("")
        toast("Enter a valid amount")
        // 30000 is over the 25000 maximum, and the next 2000 is over the 1050 balance.
        a.request("30000")
        toast("Maximum withdrawal is ₹25000")
        a.request("2000")
        toast("Insufficient balance")
        val saved = Files.readString(TestBackend.data())
        val data = Gson().fromJson(saved, JsonObject::class.java)
        // take(5) keeps HH:mm. Setting the open and close times to the same minute, twelve hours
        // from now, gives a window that does not include the current time.
        val shut = LocalTime.now().plusHours(12).toString().take(5)
        data.getAsJsonObject("settings").apply { addProperty("withdraw_open_time", shut); addProperty("withdraw_close_time", shut) }
        Files.writeString(TestBackend.data(), data.toString())
        try {
            val closed = open(WithdrawFundsActivity::class.java)
            // Opening the screen while withdrawals are closed shows the hours at once.
            toast("Withdrawals are open from $shut to $shut")
            closed.request("600")
            toast("Withdrawals are not available right now")
        } finally {
            Files.writeString(TestBackend.data(), saved)
        }
        // 50 + 1000, so none of the refused requests debited anything.
        assertEquals(1050.0, balance(), 0.001)
    }
}
