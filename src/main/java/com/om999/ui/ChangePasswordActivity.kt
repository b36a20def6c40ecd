/*
 * Lets a signed-in user change their password. The layout is inflated into the container supplied
 * by BasePageActivity, and the button runs local checks. Only input that passes every check is
 * sent to RetrofitClient.apiService.changePassword on the IO dispatcher, with the user id read
 * from the om999_prefs shared preferences. Results are handled on the main thread, where the
 * progress bar and button are restored before a toast reports the outcome. setupUI must run before
 * the other methods because it assigns the lateinit views.
 */
package com.om999.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import com.om999.R
import com.om999.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChangePasswordActivity : BasePageActivity() {

    override val drawerMenuId: Int = R.id.nav_change_password
    override val bottomMenuId: Int = R.id.bottom_home
    override fun pageTitleRes(): Int = R.string.pin_title

    private lateinit var etCurrentPassword: EditText
    private lateinit var etNewPassword: EditText
    private lateinit var etConfirmPassword: EditText
    private lateinit var btnChangePassword: Button
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupUI()
    }

    private fun setupUI() {
        // When getContentContainer returns null, the method stops before the lateinit views are
        // assigned, so no click listener is attached and validateAndSubmit and changePassword can
        // never run.
        val container = getContentContainer() ?: return
        // Clears whatever the container already holds so that only this page's layout is shown.
        container.removeAllViews()
        val v = LayoutInflater.from(this).inflate(R.layout.activity_change_password, container, false)
        container.addView(v)

        etCurrentPassword = v.findViewById(R.id.etCurrentPassword)
        etNewPassword = v.findViewById(R.id.etNewPassword)
        etConfirmPassword = v.findViewById(R.id.etConfirmPassword)
        btnChangePassword = v.findViewById(R.id.btnChangePassword)
        progressBar = v.findViewById(R.id.progressBar)

        btnChangePassword.setOnClickListener { validateAndSubmit() }
    }

    private fun validateAndSubmit() {
        val currentPass = etCurrentPassword.text.toString()
        val newPass = etNewPassword.text.toString()
        val confirmPass = etConfirmPassword.text.toString()

        // Checks run in order, and the first failure shows its toast, focuses the offending field
        // and returns. For example, current "1234" with new "12" stops at the length check, while
        // new "abcd" with confirm "abce" stops at the mismatch check.
        when {
            currentPass.isEmpty() -> {
                showToast(getString(R.string.pin_err_current))
                etCurrentPassword.requestFocus(); return
            }
            newPass.isEmpty() -> {
                showToast(getString(R.string.pin_err_new))
                etNewPassword.requestFocus(); return
            }
            // Length is counted in characters, so a new password of exactly four characters
            // passes.
            newPass.length < 4 -> {
                showToast(getString(R.string.pin_err_min_length))
                etNewPassword.requestFocus(); return
            }
            confirmPass.isEmpty() -> {
                showToast(getString(R.string.pin_err_confirm))
                etConfirmPassword.requestFocus(); return
            }
            newPass != confirmPass -> {
                showToast(getString(R.string.pin_err_mismatch))
                etConfirmPassword.requestFocus(); return
            }
            // This comparison comes last, so it is reached only for a non-empty new password of at
            // least four characters that matches the confirmation.
            currentPass == newPass -> {
                showToast(getString(R.string.pin_err_same))
                etNewPassword.requestFocus(); return
            }
        }
        changePassword(currentPass, newPass)
    }

    private fun changePassword(currentPassword: String, newPassword: String) {
        // Disabling the button keeps a second tap from starting another request while this one
        // runs; both result paths below enable it again.
        progressBar.visibility = View.VISIBLE
        btnChangePassword.isEnabled = false

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val prefs = getSharedPreferences("om999_prefs", Context.MODE_PRIVATE)
                // A missing user_id yields the default 0, which is then sent as "0".
                val userId = prefs.getInt("user_id", 0)
                val response = RetrofitClient.apiService.changePassword(
                    mapOf(
                        "user_id" to userId.toString(),
                        "current_password" to currentPassword,
                        "new_password" to newPassword
                    )
                )
                // Views may only be touched on the main thread, so the UI updates switch back from
                // the IO dispatcher.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    btnChangePassword.isEnabled = true
                    // Success needs both an HTTP 2xx status and a body whose success flag is true.
                    // A null body or any other status falls to the else branch, which shows the
                    // body's message or a fixed fallback.
                    if (response.isSuccessful && response.body()?.success == true) {
                        showToast(getString(R.string.pin_changed_success))
                        etCurrentPassword.text.clear()
                        etNewPassword.text.clear()
                        etConfirmPassword.text.clear()
                        // Posts ActivityRunnable on the button's handler to run 1500 ms later,
                        // after the success toast has been shown.
                        btnChangePassword.postDelayed(ActivityRunnable(this@ChangePasswordActivity, 0), 1500)
                    } else {
                        showToast(response.body()?.message ?: "Failed to change password")
                    }
                }
            } catch (e: Exception) {
                // Any exception from the preferences read, the request or the response handling
                // lands here, so the progress bar and button are restored just as they are after a
                // normal reply.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    btnChangePassword.isEnabled = true
                    showToast(getString(R.string.toast_network_error))
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun finishActivity(activity: ChangePasswordActivity) = activity.finish()
    }
}
