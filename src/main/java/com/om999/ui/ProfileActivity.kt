/*
 * Shows the signed-in user's name and mobile from local prefs and lets the name be edited in a
 * dialog. A new name is sent to the profile update, keyed by mobile. Only on success are the prefs
 * and the shown name changed. A toast reports the outcome either way.
 */
package com.om999.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.om999.R
import com.om999.network.RetrofitClient
import com.om999.util.PrefManager
import kotlinx.coroutines.launch

class ProfileActivity : BasePageActivity() {
    override val drawerMenuId: Int = R.id.nav_profile
    override fun pageTitleRes(): Int = R.string.wallet_profile

    private lateinit var prefManager: PrefManager
    private lateinit var tvName: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefManager = PrefManager(this)
        // Without a content container, the screen stays empty and tvName is never set.
        val container = getContentContainer() ?: return
        container.removeAllViews()
        val root = LayoutInflater.from(this).inflate(R.layout.activity_profile, container, false)
        container.addView(root)
        tvName = root.findViewById(R.id.tvProfileName)
        tvName.text = prefManager.getName()
        root.findViewById<TextView>(R.id.tvProfileMobile).text = prefManager.getMobile()
        root.findViewById<View>(R.id.btnEditProfile).setOnClickListener(ScreenClickListener(this, 10))
    }

    private fun updateName(name: String) {
        // With no stored mobile, the edit is dropped silently and no request or toast follows.
        val mobile = prefManager.getMobile() ?: return
        lifecycleScope.launch {
            // bodyOrNull returns null both for an empty body and for a call that throws.
            val res = RetrofitClient.bodyOrNull { updateProfile(mapOf("mobile" to mobile, "name" to name)) }
            if (res?.success == true) {
                val prefs = prefManager.prefs
                // saveUser rewrites every field, so user_id and balance are read back from prefs
                // to keep them. It also sets is_logged_in again.
                prefManager.saveUser(name, mobile, prefs.getInt("user_id", 0), prefs.getString("balance", null))
                tvName.text = name
            }
            // The toast shows the success text, else the server's message, else the generic
            // failure text when there was no response.
            showToast(if (res?.success == true) getString(R.string.profile_updated) else res?.message ?: getString(R.string.profile_update_failed))
        }
    }

    companion object {
        @JvmStatic
        fun onEditProfileClick(activity: ProfileActivity, view: View) {
            val input = EditText(activity).apply {
                id = android.R.id.edit
                setText(activity.prefManager.getName())
                setHint(R.string.profile_name_hint)
            }
            AlertDialog.Builder(activity)
                .setTitle(R.string.profile_edit)
                .setView(input)
                .setPositiveButton(R.string.wallet_save) { _, _ ->
                    val name = input.text.toString().trim()
                    // A name that is empty after trimming shows the hint text as a toast and sends
                    // nothing.
                    if (name.isEmpty()) activity.showToast(activity.getString(R.string.profile_name_hint))
                    else activity.updateName(name)
                }
                .setNegativeButton(R.string.wallet_cancel, null)
                .show()
        }
    }
}
