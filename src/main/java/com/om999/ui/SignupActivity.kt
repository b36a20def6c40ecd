/*
 * Runs the signup screen. A user whose saved logged-in flag is set goes straight to home. Everyone
 * else gets a layout and views looked up by resource name. On signup, handleSignupClick reads the
 * trimmed fields, validates them and calls register. register posts them on an IO coroutine and
 * switches to the main thread to store the user, set the flag and navigate. The views are
 * lateinit, so initViews must run before setupListeners or any handler.
 */
package com.om999.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.om999.network.RetrofitClient
import com.om999.util.PrefManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SignupActivity : BaseLocaleActivity() {

    private lateinit var etName: EditText
    private lateinit var etMobile: EditText
    private lateinit var etPin: EditText
    private lateinit var btnSignup: Button
    private lateinit var tvLogin: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var prefManager: PrefManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prefManager = PrefManager(this)

        // The early return skips setContentView and initViews, so the views stay unassigned on
        // this path.
        if (prefManager.prefs.getBoolean("is_logged_in", false)) {
            navigateHome()
            return
        }

        @SuppressLint("DiscouragedApi")
        val layoutId = resources.getIdentifier("activity_signup", "layout", packageName)
        setContentView(layoutId)

        // Listeners attach to the lateinit views, so the views must be assigned first.
        initViews()
        setupListeners()
    }

    @SuppressLint("DiscouragedApi")
    private fun initViews() {
        etName = findViewById(resources.getIdentifier("etName", "id", packageName))
        etMobile = findViewById(resources.getIdentifier("etMobile", "id", packageName))
        etPin = findViewById(resources.getIdentifier("etPin", "id", packageName))
        btnSignup = findViewById(resources.getIdentifier("btnSignup", "id", packageName))
        tvLogin = findViewById(resources.getIdentifier("tvLogin", "id", packageName))
        progressBar = findViewById(resources.getIdentifier("progressBar", "id", packageName))
    }

    private fun setupListeners() {
        btnSignup.setOnClickListener(ScreenClickListener(this, 11))

        // Finishing this screen keeps back navigation from returning to signup.
        tvLogin.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    /**
     * The first failing check wins, and only its message is shown. For example, a name of "A" with
     * mobile "123" shows only "Enter valid name". The else branch returns true directly and skips
     * the toast.
     */
    private fun validate(name: String, mobile: String, pin: String): Boolean {
        val error = when {
            name.length < 2 -> "Enter valid name"
            mobile.length != 10 -> "Mobile must be 10 digits"
            pin.length < 4 -> "PIN must be at least 4 characters"
            else -> return true
        }
        toast(error)
        return false
    }

    private fun register(name: String, mobile: String, pin: String) {
        showLoading(true)

        // The token is read before launching, and a missing token is sent as an empty string.
        val token = prefManager.prefs.getString("firebase_token", null)

        // The request runs on IO. Every view update and toast is moved back to Main with
        // withContext.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val body = mapOf(
                    "name" to name,
                    "mobile" to mobile,
                    "password" to pin,
                    "firebase_token" to (token ?: "")
                )

                val response = RetrofitClient.apiService.register(body)

                withContext(Dispatchers.Main) {
                    showLoading(false)

                    // This needs both an HTTP success and a non-null body. Anything else shows the
                    // status code, for example "Server error: 500".
                    if (response.isSuccessful && response.body() != null) {
                        val api = response.body()!!
                        if (api.success && api.data != null) {
                            val user = api.data
                            // Storing the user and then the flag makes the next onCreate go
                            // straight to home.
                            prefManager.saveUser(user.name, user.mobile, user.userId, user.balance)
                            prefManager.prefs.edit().putBoolean("is_logged_in", true).apply()

                            toast("Signup successful")
                            navigateHome()
                        } else {
                            val msg = api.message ?: "Signup failed"
                            toast(msg)
                            // An already registered account is sent to the login screen
                            if (msg.contains("already", ignoreCase = true)) {
                                startActivity(Intent(this@SignupActivity, LoginActivity::class.java))
                                finish()
                            }
                        }
                    } else {
                        toast("Server error: ${response.code()}")
                    }
                }
            } catch (e: Exception) {
                // Any exception from the call lands here and re-enables the button through
                // showLoading(false).
                withContext(Dispatchers.Main) {
                    showLoading(false)
                    toast("Network error: ${e.message}")
                }
            }
        }
    }

    private fun navigateHome() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    private fun showLoading(show: Boolean) {
        // The button is disabled while a request is in flight, so repeated taps cannot start a
        // second one.
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
        btnSignup.isEnabled = !show
    }

    private fun toast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    companion object {
        @JvmStatic
        fun handleSignupClick(activity: SignupActivity, view: View) {
            // Values are trimmed before validation, so " Al " counts as a name of length 2.
            val name = activity.etName.text.toString().trim()
            val mobile = activity.etMobile.text.toString().trim()
            val pin = activity.etPin.text.toString().trim()

            if (activity.validate(name, mobile, pin)) {
                activity.register(name, mobile, pin)
            }
        }
    }
}
