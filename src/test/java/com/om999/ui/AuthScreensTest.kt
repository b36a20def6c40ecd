/*
 * Robolectric tests that drive the splash, language, login and signup screens against TestBackend
 * and check where each screen sends the user, which toast it shows, which sections are visible and
 * what lands in shared preferences. setUp calls TestBackend.data(), sets up the Firebase init
 * provider and makes a fresh 10-digit mobile, so registrations in one test do not clash with
 * another. The LoginActivity extensions type, tap and check wrap the screen's two-step flow: the
 * number is checked first, then the password or signup section appears. tap blocks until the
 * progress bar is hidden, so each assertion after it sees the finished server reply.
 */
package com.om999.ui

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.provider.FirebaseInitProvider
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AuthScreensTest {
    /**
     * A getter rather than a stored value, so each access returns the application of the test that
     * is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var mobile: String

    @Before
    fun setUp() {
        TestBackend.data()
        // Creates FirebaseInitProvider under this authority, doing the Firebase setup the app
        // would otherwise get at startup.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.om999.firebaseinitprovider")
        // Builds "8" plus the last nine digits of nanoTime, zero-padded, which gives 10 digits.
        // For example, a remainder of 123456789 gives "8123456789".
        mobile = "8" + (System.nanoTime() % 1_000_000_000).toString().padStart(9, '0')
    }

    private fun langPrefs() = app.getSharedPreferences("lang_prefs", Context.MODE_PRIVATE)

    /**
     * nextStartedActivity removes the intent from Robolectric's queue, so each call returns the
     * next launch, or null when there is none.
     */
    private fun nextScreen(a: android.app.Activity) = shadowOf(a).nextStartedActivity?.component?.className

    /**
     * Opens a fresh splash and advances the main looper 3 seconds so its delayed navigation runs,
     * then returns the class it launched.
     */
    private fun route(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(splash.isFinishing)
        return nextScreen(splash)
    }

    private fun login(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun LoginActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * If the click shows no progress bar, the wait condition already holds and tap returns at
     * once.
     */
    private fun LoginActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        TestBackend.waitFor { !visible(R.id.progressBar) }
    }

    private fun LoginActivity.check(number: String) {
        type(R.id.etMobile, number)
        tap(R.id.btnAction)
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun startRoutesByLanguageThenLogin() {
        // Each step keeps the flags set by the one before. With no flags the splash goes to
        // language selection, the explicit-choice flag sends it to login, and adding is_logged_in
        // sends it to home.
        assertEquals(LanguageSelectActivity::class.java.name, route())
        langPrefs().edit().putBoolean("language_explicitly_chosen", true).commit()
        assertEquals(LoginActivity::class.java.name, route())
        PrefManager(app).prefs.edit().putBoolean("is_logged_in", true).commit()
        assertEquals(HomeActivity::class.java.name, route())
    }

    @Test
    fun languageSaveStoresCodeAndScreensSpeakHindi() {
        val screen = Robolectric.buildActivity(LanguageSelectActivity::class.java).setup().get()
        assertEquals("Welcome", screen.findViewById<TextView>(R.id.tvLangHeaderTitle).text.toString())
        val rv = screen.findViewById<RecyclerView>(R.id.langRecycler)
        // Unless it is measured and laid out, the RecyclerView creates no view holders and
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        // Position 1 is the row that the save below stores as "hi".
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Lays out again after the click so the assertions read holders rebound with the new
        // selection.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        assertTrue(rv.findViewHolderForAdapterPosition(1)!!.itemView.isSelected)
        assertFalse(rv.findViewHolderForAdapterPosition(0)!!.itemView.isSelected)
        screen.findViewById<View>(R.id.btnSaveLanguage).performClick()
        assertEquals("hi", langPrefs().getString("selected_lang", null))
        assertTrue(langPrefs().getBoolean("language_explicitly_chosen", false))
        assertEquals(LoginActivity::class.java.name, nextScreen(screen))
        // A new login screen shows Hindi text, which shows the saved code reaches screens opened
        // afterwards.
        assertEquals("पासवर्ड भूल गए?", login().findViewById<TextView>(R.id.btnForgotPassword).text.toString())
    }

    @Test
    fun checkSendsActiveToLoginUnknownToSignupAndStopsInactive() {
        TestBackend.registerUser("Active", mobile, "pass1")
        // The assertions below expect the backend to report this number as inactive.
        TestBackend.registerUser("Dormant", "9000000009", "pass1")
        val a = login()
        // Five digits fail the local 10-digit rule, so no section opens.
        a.check("12345")
        assertEquals("Mobile number must be 10 digits", toast())
        a.check("9000000009")
        assertEquals("Account inactive. Contact support.", toast())
        assertFalse(a.visible(R.id.passwordSection) || a.visible(R.id.signupSection))
        a.check(mobile)
        assertTrue(a.visible(R.id.passwordSection))
        assertEquals("LOGIN", a.findViewById<TextView>(R.id.btnAction).text.toString())
        // Back from the password section returns to the number step, so the next check starts from
        // there.
        a.onBackPressed()
        // The same digits with a leading 7 instead of 8 form a number that is not registered. For
        // example, 8123456789 becomes 7123456789.
        a.check("7" + mobile.drop(1))
        assertTrue(a.visible(R.id.signupSection))
        assertEquals("SIGN UP", a.findViewById<TextView>(R.id.btnAction).text.toString())
    }

    @Test
    fun loginShowsServerRefusalThenSavesUserAndOpensHome() {
        TestBackend.registerUser("Asha", mobile, "pass1")
        val a = login()
        a.check(mobile)
        // A wrong password gets the server's refusal as a toast and nothing is saved. The retry
        // with the right one saves the session and opens home.
        a.type(R.id.etPassword, "wrong1")
        a.tap(R.id.btnAction)
        assertEquals("Invalid mobile or password", toast())
        a.type(R.id.etPassword, "pass1")
        a.tap(R.id.btnAction)
        assertEquals(mobile, PrefManager(app).getMobile())
        assertTrue(PrefManager(app).prefs.getBoolean("is_logged_in", false))
        assertEquals(HomeActivity::class.java.name, nextScreen(a))
    }

    @Test
    fun unknownNumberSignsUpInPlace() {
        val a = login()
        a.check(mobile)
        a.type(R.id.etName, "Ravi")
        a.type(R.id.etPin, "4321")
        // The confirmation swaps the last two digits, so the local match check refuses it before
        // any request is sent.
        a.type(R.id.etPinConfirm, "4312")
        a.tap(R.id.btnAction)
        assertEquals("PINs do not match", toast())
        a.type(R.id.etPinConfirm, "4321")
        a.tap(R.id.btnAction)
        assertEquals("Signup successful", toast())
        assertEquals("Ravi", PrefManager(app).getName())
        assertEquals(HomeActivity::class.java.name, nextScreen(a))
        // Asks the backend directly whether the number now exists, confirming that the in-place
        // signup created the account.
        assertTrue(runBlocking { RetrofitClient.apiService.checkMobile(mapOf("mobile" to mobile)).body()!!.data!!.exists })
    }

    @Test
    fun backReturnsToCheckThenAsksBeforeLeaving() {
        TestBackend.registerUser("Asha", mobile, "pass1")
        val a = login()
        a.check(mobile)
        a.type(R.id.etPassword, "secret")
        // Back from the password step hides that section, clears the typed password and resets the
        // button to CONTINUE.
        a.onBackPressed()
        assertFalse(a.visible(R.id.passwordSection))
        assertEquals("", a.findViewById<EditText>(R.id.etPassword).text.toString())
        assertEquals("CONTINUE", a.findViewById<TextView>(R.id.btnAction).text.toString())
        // A second back on the number step opens the exit dialog. Stay dismisses it and leaves the
        // screen open, while a third back followed by Leave finishes the screen.
        a.onBackPressed()
        var dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btnExitStay).performClick()
        assertFalse(dialog.isShowing || a.isFinishing)
        a.onBackPressed()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btnExitLeave).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun forgotPasswordOpensWhatsAppOrSignup() {
        TestBackend.registerUser("Asha Rao", mobile, "pass1")
        val a = login()
        // Reads the private supportWhatsApp field by reflection and waits until it is non-empty,
        // because the screen loads it after opening and the link is built from it.
        val support = LoginActivity::class.java.getDeclaredField("supportWhatsApp").apply { isAccessible = true }
        TestBackend.waitFor { support.get(a) != "" }
        a.type(R.id.etMobile, "98765")
        a.tap(R.id.btnForgotPassword)
        assertEquals("Please enter a valid 10-digit mobile number", toast())
        a.type(R.id.etMobile, mobile)
        a.tap(R.id.btnForgotPassword)
        // A registered number produces a VIEW intent whose URL is form-encoded. The space in "Asha
        // Rao" becomes "+", colons become %3A and line breaks become %0A.
        val open = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("https://wa.me/919876543210?text=Number%3A+$mobile%0AName%3A+Asha+Rao%0AI+forgot+my+password",
            open.dataString)
        // An unregistered number opens the signup section instead of a link.
        a.type(R.id.etMobile, "7" + mobile.drop(1))
        a.tap(R.id.btnForgotPassword)
        assertTrue(a.visible(R.id.signupSection))
    }

    /**
     * Fills the standalone signup screen and submits. It waits until btnSignup is enabled again,
     * and returns at once if the button was never disabled.
     */
    private fun signup(name: String, pin: String): SignupActivity {
        val s = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        s.findViewById<EditText>(R.id.etName).setText(name)
        s.findViewById<EditText>(R.id.etMobile).setText(mobile)
        s.findViewById<EditText>(R.id.etPin).setText(pin)
        s.findViewById<View>(R.id.btnSignup).performClick()
        TestBackend.waitFor { s.findViewById<View>(R.id.btnSignup).isEnabled }
        return s
    }

    @Test
    fun signupScreenValidatesRegistersAndSendsKnownNumbersToLogin() {
        // A two-character PIN is refused by the local length rule.
        signup("Meera", "12")
        assertEquals("PIN must be at least 4 characters", toast())
        assertEquals(HomeActivity::class.java.name, nextScreen(signup("Meera", "1234")))
        assertEquals(mobile, PrefManager(app).getMobile())
        // Clears the saved session so the third signup starts logged out. The number is already
        // registered, so the screen refuses it and goes to login.
        PrefManager(app).prefs.edit().clear().commit()
        val again = signup("Meera", "1234")
        assertEquals("Mobile number already registered", toast())
        assertEquals(LoginActivity::class.java.name, nextScreen(again))
    }
}
