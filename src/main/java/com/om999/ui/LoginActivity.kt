/*
 * Runs a staged sign-in screen. It starts in CHECK mode, asks the server whether the entered
 * mobile number is registered, and then switches to LOGIN or SIGNUP, each of which sends its own
 * credentials. The mode field is the shared state behind everything: it sets which form section is
 * visible, the action button's label, what onActionClick runs and what back does. Each request
 * runs on an IO coroutine and switches to the Main dispatcher before touching views, with
 * showLoading wrapped around it. At startup the screen caches the FCM token in preferences for the
 * login and signup requests, and fetches the support WhatsApp number that forgot-password needs.
 */
package com.om999.ui

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.om999.R
import com.om999.network.LoginRequest
import com.om999.network.RetrofitClient
import com.om999.util.PrefManager
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivity : BaseLocaleActivity() {

    private lateinit var etMobile: EditText
    private lateinit var etPassword: EditText
    private lateinit var etName: EditText
    private lateinit var etPin: EditText
    private lateinit var etPinConfirm: EditText
    private lateinit var passwordSection: View
    private lateinit var signupSection: View
    private lateinit var btnAction: Button
    private lateinit var btnForgotPassword: TextView
    private lateinit var progressBar: ProgressBar

    private lateinit var prefManager: PrefManager

    /**
     * Stays empty until fetchSupportContact succeeds, and handleForgotPassword refuses to continue
     * while it is blank.
     */
    private var supportWhatsApp: String = ""

    /**
     * Starts at CHECK. A server check moves it to LOGIN or SIGNUP, and back moves it to CHECK
     * again.
     */
    private var mode: Mode = Mode.CHECK

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started; the callback only logs the outcome.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                Log.d("FCM", "Notification permission granted")
            } else {
                Log.d("FCM", "Notification permission denied")
            }
        }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so on older
     * versions this does nothing.
     */
    private fun askNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED
            ) {
                Log.d("FCM", "Notification permission already granted")
            } else {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefManager = PrefManager(this)
        // The layout is resolved by name at runtime rather than through R.layout.
        setContentView(getLayoutResourceId())
        // Every view field is lateinit, so initViews must run before the listeners, animations or
        // showLoading touch them.
        initViews()
        setupClickListeners()
        startOrbitAnimations()
        fetchFcmToken()
        fetchSupportContact()
    }

    private fun getLayoutResourceId(): Int {
        return resources.getIdentifier("activity_login", "layout", packageName)
    }

    private fun initViews() {
        etMobile = findViewById(resources.getIdentifier("etMobile", "id", packageName))
        etPassword = findViewById(resources.getIdentifier("etPassword", "id", packageName))
        etName = findViewById(resources.getIdentifier("etName", "id", packageName))
        etPin = findViewById(resources.getIdentifier("etPin", "id", packageName))
        etPinConfirm = findViewById(resources.getIdentifier("etPinConfirm", "id", packageName))
        passwordSection = findViewById(resources.getIdentifier("passwordSection", "id", packageName))
        signupSection = findViewById(resources.getIdentifier("signupSection", "id", packageName))
        btnAction = findViewById(resources.getIdentifier("btnAction", "id", packageName))
        btnForgotPassword = findViewById(resources.getIdentifier("btnForgotPassword", "id", packageName))
        progressBar = findViewById(resources.getIdentifier("progressBar", "id", packageName))
    }

    private fun startOrbitAnimations() {
        val pulse = AnimationUtils.loadAnimation(this, R.anim.pulse_glow)
        // Looked up as nullable, so a layout without logoCard skips the pulse instead of crashing.
        val logoCard = findViewById<View?>(R.id.logoCard)
        logoCard?.startAnimation(pulse)
    }

    private fun setupClickListeners() {
        btnAction.setOnClickListener(DialogClickListener(this, 5))

        btnForgotPassword.setOnClickListener(ScreenClickListener(this, 6))
    }

    private fun fetchSupportContact() {
        // Writes only the field and never updates the UI, so it does not switch back to the Main
        // dispatcher; a failure leaves supportWhatsApp empty.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitClient.apiService.getContact(emptyList())
                if (response.isSuccessful) {
                    response.body()?.data?.let { data ->
                        supportWhatsApp = data.whatsapp ?: ""
                    }
                }
            } catch (e: Exception) {
                Log.e("Login", "Failed to fetch support contact: ${e.message}")
            }
        }
    }

    private fun handleForgotPassword() {
        val mobile = etMobile.text.toString().trim()
        if (mobile.isEmpty()) {
            showToast("Please enter your mobile number first")
            etMobile.requestFocus()
            return
        }
        // After trimming, the input must be exactly 10 characters; for example, 9 or 11 characters
        // stop here with a toast.
        if (mobile.length != 10) {
            showToast("Please enter a valid 10-digit mobile number")
            etMobile.requestFocus()
            return
        }
        // Checked before any network call, because without a support number there is nowhere to
        // send the reset message.
        if (supportWhatsApp.isBlank()) {
            showToast("Support not available. Please try again later.")
            return
        }
        showLoading(true, "Checking...")
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitClient.apiService.checkMobile(mapOf("mobile" to mobile))
                withContext(Dispatchers.Main) {
                    showLoading(false)
                    if (response.isSuccessful && response.body() != null) {
                        val body = response.body()!!
                        // A missing data object or a null exists both count as not registered, and
                        // that sends the user to signup.
                        val exists = body.data?.exists == true
                        val name = body.data?.name ?: ""
                        if (exists) {
                            openWhatsAppForPasswordReset(mobile, name)
                        } else {
                            mode = Mode.SIGNUP
                            passwordSection.visibility = View.GONE
                            signupSection.visibility = View.VISIBLE
                            btnAction.text = "SIGN UP"
                            etName.requestFocus()
                            showToast("Number not registered. Please sign up.")
                        }
                    } else {
                        showToast("Check failed: ${response.raw().message}")
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showLoading(false)
                    showToast("Network error: ${e.message}")
                }
            }
        }
    }

    private fun openWhatsAppForPasswordReset(mobile: String, name: String) {
        try {
            // Keeps digits only, because the wa.me path takes a bare number; for example, "+91
            // 98765-43210" becomes "919876543210".
            val cleanNumber = supportWhatsApp.replace("[^0-9]".toRegex(), "")
            // trimIndent strips the shared leading indentation and the blank first and last lines,
            // leaving three flush lines.
            val message = """
                Number: $mobile
                Name: $name
                I forgot my password
            """.trimIndent()
            // Form-style encoding turns spaces into '+', colons into %3A and newlines into %0A;
            // for example, "Number: 9876543210" becomes "Number%3A+9876543210".
            val encodedMessage = URLEncoder.encode(message, "UTF-8")
            val url = "https://wa.me/$cleanNumber?text=$encodedMessage"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            // Also catches the case where no installed app can handle the view intent.
            showToast("Could not open WhatsApp: ${e.message}")
        }
    }

    private fun checkMobileAndProceed() {
        val mobile = etMobile.text.toString().trim()
        if (!validateMobile(mobile)) return
        showLoading(true, "Checking...")
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitClient.apiService.checkMobile(mapOf("mobile" to mobile))
                withContext(Dispatchers.Main) {
                    showLoading(false)
                    if (response.isSuccessful && response.body() != null) {
                        val body = response.body()!!
                        val exists = body.data?.exists == true
                        // A missing status defaults to "Inactive", so an existing account without
                        // a status falls into the inactive branch.
                        val status = body.data?.status ?: "Inactive"
                        val isActive = status.equals("Active", ignoreCase = true)
                        // Three outcomes: existing and active opens the password form, not
                        // existing opens signup, and existing but inactive only shows a toast and
                        // stays in CHECK.
                        if (exists && isActive) {
                            mode = Mode.LOGIN
                            passwordSection.visibility = View.VISIBLE
                            signupSection.visibility = View.GONE
                            btnAction.text = "LOGIN"
                            etPassword.requestFocus()
                        } else if (!exists) {
                            mode = Mode.SIGNUP
                            passwordSection.visibility = View.GONE
                            signupSection.visibility = View.VISIBLE
                            btnAction.text = "SIGN UP"
                            etName.requestFocus()
                        } else {
                            showToast("Account inactive. Contact support.")
                        }
                    } else {
                        // raw().message is the HTTP status message from the underlying response,
                        // not the API body.
                        showToast("Check failed: ${response.raw().message}")
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showLoading(false)
                    showToast("Network error: ${e.message}")
                }
            }
        }
    }

    private fun attemptLogin() {
        val mobile = etMobile.text.toString().trim()
        val password = etPassword.text.toString().trim()
        // Checks run in order, and the first one that fails shows its own toast and stops the
        // attempt.
        if (!validateMobile(mobile)) return
        if (!validatePassword(password)) return
        performLogin(mobile, password)
    }

    private fun attemptSignup() {
        val name = etName.text.toString().trim()
        val mobile = etMobile.text.toString().trim()
        val pin = etPin.text.toString().trim()
        val pinConfirm = etPinConfirm.text.toString().trim()
        if (!validateMobile(mobile)) return
        if (!validateName(name)) return
        if (!validatePin(pin)) return
        // Both PIN fields are trimmed before comparing, so trailing spaces do not cause a
        // mismatch.
        if (pin != pinConfirm) { showToast("PINs do not match"); return }
        performSignup(name, mobile, pin)
    }

    private fun performLogin(mobile: String, password: String) {
        showLoading(true, "Logging in...")
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Null if fetchFcmToken has not finished or has failed; the login request is built
                // with the nullable token.
                val fcmToken = prefManager.prefs.getString("firebase_token", null)
                val request = LoginRequest(mobile, password, fcmToken)
                val response = RetrofitClient.apiService.login(request)
                withContext(Dispatchers.Main) {
                    showLoading(false)
                    if (response.isSuccessful && response.body() != null) {
                        val body = response.body()!!
                        val data = body.data
                        // A successful HTTP status is not enough: the body's success flag must be
                        // true and data must be present before the user is saved.
                        if (body.success && data != null) {
                            prefManager.saveUser(data.name, data.mobile, data.userId, data.balance)
                            showToast(body.message ?: "Login successful!")
                            navigateToHome()
                        } else {
                            showToast(body.message ?: "Login failed")
                        }
                    } else {
                        showToast("Server error: ${response.raw().message}")
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showLoading(false)
                    showToast("Network error: ${e.message}")
                }
            }
        }
    }

    private fun performSignup(name: String, mobile: String, pin: String) {
        showLoading(true, "Signing up...")
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val fcmToken = prefManager.prefs.getString("firebase_token", null)
                // The PIN is sent under the "password" key, and a missing token becomes an empty
                // string because every map value is a String.
                val request = mapOf("name" to name, "mobile" to mobile, "password" to pin, "firebase_token" to (fcmToken ?: ""))
                val response = RetrofitClient.apiService.register(request)
                withContext(Dispatchers.Main) {
                    showLoading(false)
                    if (response.isSuccessful && response.body() != null) {
                        val body = response.body()!!
                        val data = body.data
                        if (body.success && data != null) {
                            prefManager.saveUser(data.name, data.mobile, data.userId, data.balance)
                            // Unlike the login path in this file, signup also writes the
                            // is_logged_in flag itself.
                            prefManager.prefs.edit().putBoolean("is_logged_in", true).apply()
                            showToast("Signup successful")
                            navigateToHome()
                        } else {
                            showToast(body.message ?: "Signup failed")
                        }
                    } else {
                        showToast("Server error: ${response.raw().message}")
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showLoading(false)
                    showToast("Network error: ${e.message}")
                }
            }
        }
    }

    private fun navigateToHome() {
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
        // Finishing removes this screen from the back stack, so back from HomeActivity does not
        // return to login.
        finish()
    }

    // loadingText is not displayed; the button text is cleared while loading
    private fun showLoading(show: Boolean, loadingText: String = "Please wait") {
        if (show) {
            progressBar.visibility = View.VISIBLE
            btnAction.isEnabled = false
            btnAction.animate().scaleX(0.75f).scaleY(0.75f).setDuration(180).start()
            btnAction.text = ""
        } else {
            progressBar.visibility = View.GONE
            btnAction.isEnabled = true
            btnAction.animate().scaleX(1f).scaleY(1f).setDuration(180).start()
            // The label is rebuilt from mode, so it matches whatever mode is current when loading
            // ends.
            btnAction.text = when (mode) {
                Mode.CHECK -> "CONTINUE"
                Mode.LOGIN -> "LOGIN"
                Mode.SIGNUP -> "SIGN UP"
            }
        }
    }

    private fun showThemedExitDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val view = layoutInflater.inflate(R.layout.dialog_exit_confirm, null)
        view.findViewById<TextView>(R.id.tvExitTitle).setText(R.string.exit_dialog_title_login)
        view.findViewById<TextView>(R.id.tvExitMessage).setText(R.string.exit_dialog_message_login)
        view.findViewById<TextView>(R.id.btnExitStay).setOnClickListener { dialog.dismiss() }
        view.findViewById<TextView>(R.id.btnExitLeave).setOnClickListener {
            dialog.dismiss()
            // finishAffinity closes this activity and every activity below it in the same task.
            finishAffinity()
        }
        dialog.setContentView(view)
        // Width is 85% of the screen; for example, 1080 px gives 918 px, while the height wraps
        // the content.
        dialog.window?.setLayout((resources.displayMetrics.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
        dialog.window?.decorView?.apply {
            // The dialog starts at 80% size and fully transparent, then grows to full size,
            // briefly overshooting with tension 1.1 before settling.
            scaleX = 0.8f; scaleY = 0.8f; alpha = 0f
            animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(280).setInterpolator(OvershootInterpolator(1.1f)).start()
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun validateMobile(mobile: String): Boolean {
        if (mobile.length != 10) {
            showToast("Mobile number must be 10 digits")
            return false
        }
        return true
    }

    private fun validateName(name: String): Boolean {
        if (name.length < 2) { showToast("Enter valid name"); return false }
        return true
    }

    private fun validatePassword(password: String): Boolean {
        if (password.length < 4) { showToast("Password must be at least 4 characters"); return false }
        return true
    }

    private fun validatePin(pin: String): Boolean {
        if (pin.length < 4) { showToast("PIN must be at least 4 digits"); return false }
        return true
    }

    override fun onBackPressed() {
        // super is never called, so back never closes the screen directly. In CHECK it asks for
        // confirmation; in the other modes it returns to CHECK, clears the password, name and PIN
        // fields, and keeps the mobile number.
        when (mode) {
            Mode.CHECK -> showThemedExitDialog()
            Mode.LOGIN, Mode.SIGNUP -> {
                mode = Mode.CHECK
                passwordSection.visibility = View.GONE
                signupSection.visibility = View.GONE
                btnAction.text = "CONTINUE"
                etMobile.requestFocus()
                etPassword.text?.clear()
                etName.text?.clear()
                etPin.text?.clear()
                etPinConfirm.text?.clear()
            }
        }
    }

    /**
     * Permission request, topic subscription and token fetch all start at once and finish
     * asynchronously, so the token may arrive after the user has already tapped an action.
     */
    private fun fetchFcmToken() {
        askNotificationPermission()
        FirebaseMessaging.getInstance().subscribeToTopic("arjun")
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d("FCM", "Subscribed to topic: arjun")
                }
            }
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val token = task.result
                Log.d("FCM", "FCM token received")
                // Saved under the key that performLogin and performSignup read when they build
                // their requests.
                prefManager.prefs.edit().putString("firebase_token", token).apply()
            } else {
                Log.e("FCM", "Failed to get FCM token", task.exception)
            }
        }
    }

    companion object {
        @JvmStatic
        fun onActionClick(activity: LoginActivity, view: View) {
            // Dispatches to the step for the current mode; the view argument is not read.
            when (activity.mode) {
                Mode.CHECK -> activity.checkMobileAndProceed()
                Mode.LOGIN -> activity.attemptLogin()
                Mode.SIGNUP -> activity.attemptSignup()
            }
        }

        @JvmStatic
        fun onForgotPasswordClick(activity: LoginActivity, view: View) {
            // Runs regardless of mode, because handleForgotPassword reads only the mobile field
            // and the support number.
            activity.handleForgotPassword()
        }
    }
}
