package com.om999.util

import android.content.Context
import android.content.SharedPreferences

/** The signed-in user, kept in "om999_prefs". The server keys users by mobile number. */
class PrefManager(context: Context) {
    @JvmField
    val prefs: SharedPreferences = context.getSharedPreferences("om999_prefs", Context.MODE_PRIVATE)

    fun saveUser(name: String?, mobile: String?, userId: Int, balance: String?) {
        prefs.edit()
            .putString("name", name)
            .putString("mobile", mobile)
            .putInt("user_id", userId)
            .putString("balance", balance)
            .putBoolean("is_logged_in", true)
            .apply()
    }

    fun getName(): String? = prefs.getString("name", null)

    fun getMobile(): String? = prefs.getString("mobile", null)

    /** What the server takes as the user's key in "mobile" fields. */
    fun getUserId(): String? = getMobile()
}
