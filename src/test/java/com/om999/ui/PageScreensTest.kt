/*
 * Robolectric tests for the notice board, drawer logout, bottom navigation, support sheet,
 * change-password and notifications screens, each run against the backend that TestBackend
 * provides. Before each test a fresh user is signed in. The test then builds an activity fully set
 * up, drives its views, and checks the intents it starts, its latest toast, or server state read
 * back through the Retrofit API. Two tests temporarily change shared inputs: one rewrites the
 * backend data file and one changes the om999.api.url system property. Both restore the original
 * in a finally block so that later tests see the normal setup.
 */
package com.om999.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.om999.R
import com.om999.TestBackend
import com.om999.network.LoginRequest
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PageScreensTest {
    /**
     * Assigned anew by signIn before every test, so each test queries the server as its own fresh
     * user.
     */
    private lateinit var mobile: String
    /**
     * A getter rather than a stored value, so each use reads RetrofitClient.apiService at that
     * moment.
     */
    private val api get() = RetrofitClient.apiService

    @Before
    fun signIn() {
        // The change-password test treats "1111" as this user's current password, so both tests
        // must keep the same value.
        mobile = TestBackend.signInNewUser("Page", "1111")
    }

    /**
     * setup() drives the activity through create, start, resume and visible, so views and any load
     * started there exist when the test gets it.
     */
    private inline fun <reified T : Activity> open(): T = Robolectric.buildActivity(T::class.java).setup().get()

    /**
     * Robolectric removes the intent it returns from its queue, so successive calls yield
     * successive starts and give null once none are left.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity

    /**
     * Text of the most recent toast, or null if none has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun drawerLogoutClearsTheLoginAndOpensLogin() {
        val a = open<NoticeBoardActivity>()
        a.findViewById<View>(R.id.nav_logout).performClick()
        val next = started(a)
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // The default false means a removed key also passes, as well as one set to false.
        assertFalse(PrefManager(RuntimeEnvironment.getApplication()).prefs.getBoolean("is_logged_in", false))
    }

    @Test
    fun bottomNavigationOpensItsTargets() {
        val a = open<ChangePasswordActivity>()
        // Home is checked even on the change-password screen, which is not a home page itself.
        assertTrue(a.bottomNavigation.menu.findItem(R.id.bottom_home).isChecked)
        listOf(
            R.id.bottom_winning to WinningActivity::class.java, R.id.bottom_passbook to PassbookActivity::class.java,
            R.id.bottom_wallet to WalletActivity::class.java, R.id.bottom_home to HomeActivity::class.java
        ).forEach { (id, target) ->
            a.bottomNavigation.selectedItemId = id
            // Each selection pops its own started intent before the next pair is tried, so a
            // missing start fails on that item and not on a later one.
            assertEquals(target.name, started(a).component!!.className)
        }
    }

    @Test
    fun chatOpensTheSupportSheetAndWhatsApp() {
        val a = open<NoticeBoardActivity>()
        a.bottomNavigation.selectedItemId = R.id.bottom_chat
        // Choosing chat shows a dialog rather than starting an activity; the WhatsApp row is
        // looked up inside that dialog.
        val row = ShadowDialog.getLatestDialog().findViewById<View>(R.id.sheetWhatsapp)
        // The row is expected to appear only after some delay, so the test waits for it to become
        // visible before clicking.
        TestBackend.waitFor { row.visibility == View.VISIBLE }
        row.performClick()
        val next = started(a)
        assertEquals(Intent.ACTION_VIEW, next.action)
        // The number comes from the backend's contact data; the wallet tests expect the same
        // support number.
        assertEquals("https://wa.me/919876543210", next.dataString)
    }

    @Test
    fun noticeBoardShowsTheNoticeAndRefreshStopsTheSpinner() {
        val a = open<NoticeBoardActivity>()
        val card = a.findViewById<View>(R.id.noticeCard)
        TestBackend.waitFor { card.visibility == View.VISIBLE }
        assertTrue(a.findViewById<TextView>(R.id.tvNoticeContent).text.startsWith("Welcome!"))
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // The spinner is set by hand and onPullToRefresh is called directly, so no swipe gesture
        // has to be simulated.
        swipe.isRefreshing = true
        a.onPullToRefresh()
        // Passes once the refresh has ended and has turned the spinner off, while the notice is
        // still shown.
        TestBackend.waitFor { !swipe.isRefreshing && card.visibility == View.VISIBLE }
    }

    @Test
    fun noticeBoardShowsTheEmptyViewWithoutANotice() {
        // Saved in full so that the finally block can put the file back for the other tests.
        val saved = Files.readString(TestBackend.data())
        // The regex stops at the first closing quote and expects exactly one space after the
        // colon; for example, "notice_board": "Welcome! ..." becomes "notice_board": "".
        Files.writeString(TestBackend.data(), saved.replace(Regex("\"notice_board\": \"[^\"]*\""), "\"notice_board\": \"\""))
        try {
            val a = open<NoticeBoardActivity>()
            TestBackend.waitFor { a.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
            assertEquals(View.GONE, a.findViewById<View>(R.id.noticeCard).visibility)
        } finally {
            Files.writeString(TestBackend.data(), saved)
        }
    }

    @Test
    fun refreshTimesOutWithAMessageWhenTheServerHangs() {
        val a = open<ChangePasswordActivity>()
        // Read before the override so that the finally block can restore it. The screen was opened
        // first, so its initial load used the normal server.
        val url = System.getProperty("om999.api.url")
        // Binding port 0 picks any free port. The socket never accepts or answers, so a request
        // sent there gets no reply and the client is left waiting.
        ServerSocket(0).use { silent ->
            System.setProperty("om999.api.url", "http://127.0.0.1:${silent.localPort}/")
            try {
                val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                swipe.isRefreshing = true
                a.onPullToRefresh()
                // Advances the main looper's clock by 16 seconds, so the screen's own timeout must
                // fire within that span for the spinner to stop and the toast to appear.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
                assertFalse(swipe.isRefreshing)
                assertEquals(a.getString(R.string.page_load_timeout), toast())
            } finally {
                System.setProperty("om999.api.url", url)
            }
        }
    }

    @Test
    fun changePasswordValidatesChecksTheCurrentOneAndFinishes() {
        val a = open<ChangePasswordActivity>()
        // Fills all three fields before every click, so each call replaces the previous attempt's
        // values.
        fun submit(current: String, new: String, confirm: String) {
            a.findViewById<EditText>(R.id.etCurrentPassword).setText(current)
            a.findViewById<EditText>(R.id.etNewPassword).setText(new)
            a.findViewById<EditText>(R.id.etConfirmPassword).setText(confirm)
            a.findViewById<View>(R.id.btnChangePassword).performClick()
        }
        // With everything empty, the current-password error comes first, so that check runs before
        // the match check.
        submit("", "", "")
        assertEquals(a.getString(R.string.pin_err_current), toast())
        // Current and new passwords are filled but the confirmation differs, so the mismatch
        // message is shown.
        submit("1111", "2222", "3333")
        assertEquals(a.getString(R.string.pin_err_mismatch), toast())
        submit("9999", "2222", "2222")
        // This message comes from the server, so the test waits for it; the two checks above are
        // asserted at once because they happen before any request.
        TestBackend.waitFor { toast() == "Current password is incorrect" }
        submit("1111", "2222", "2222")
        TestBackend.waitFor { toast() == a.getString(R.string.pin_changed_success) }
        // Logging in directly proves the server stored the change: "1111" now fails and "2222"
        // succeeds. The third login field is left empty.
        assertFalse(runBlocking { api.login(LoginRequest(mobile, "1111", "")) }.body()!!.success)
        assertTrue(runBlocking { api.login(LoginRequest(mobile, "2222", "")) }.body()!!.success)
        // The screen does not finish as soon as the success toast shows.
        assertFalse(a.isFinishing)
        // Advancing looper time by 1.5 s lets a delayed finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(a.isFinishing)
    }

    @Test
    fun readingNotificationsLowersTheUnreadCount() {
        // Asks the server directly for this user's unread count; the !! operators make the test
        // fail if data is missing.
        fun unread() = runBlocking { api.getNotificationCount(mapOf("mobile" to mobile)) }.body()!!.data!!.unreadCount
        // A successful deposit is expected to create exactly one notification for the fresh user,
        // so the count starts at 1.
        runBlocking { api.createDeposit(mapOf("mobile" to mobile, "amount" to "200", "utr" to "U$mobile", "status" to "success")) }
        assertEquals(1, unread())
        val a = open<NotificationsActivity>()
        // The list is taken as the first child of the page's content container.
        val list = a.getContentContainer()!!.getChildAt(0) as ViewGroup
        TestBackend.waitFor { list.childCount == 1 }
        assertEquals("Deposit successful", list.getChildAt(0).findViewById<TextView>(R.id.tvNotificationTitle).text.toString())
        // Loading the screen is expected to mark the notification read, which takes the count from
        // 1 to 0.
        assertEquals(0, unread())
    }
}
