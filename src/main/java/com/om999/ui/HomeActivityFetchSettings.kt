/*
 * Fetches app settings from the server through the Retrofit API, saves them in the private
 * app_settings_prefs file and then applies them on the main thread. An HTTP error, an unsuccessful
 * body or a thrown exception schedules another attempt after HomeActivity.RETRY_MS, as long as
 * retryCount is below maxRetries. The retry is handed back to the main thread along with the
 * current retryCount. Numeric limits arrive as strings and are parsed, with fixed fallbacks when a
 * value is absent or unparseable.
 */
package com.om999.ui

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import com.om999.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun HomeActivity.fetchSettingsAttempt(retryCount: Int, maxRetries: Int) {
    try {
        val response = RetrofitClient.apiService.getSettings(emptyMap())

        if (response.isSuccessful) {
            val settings = response.body()

            // A successful HTTP response whose body has success set to false falls through to the
            // retry path below, the same as an HTTP error.
            if (settings != null && settings.success) {
                val data = settings.data

                // When success is true but data is null, nothing is saved, and the return below
                // skips any retry.
                if (data != null) {
                    val prefs = getSharedPreferences(
                        "app_settings_prefs",
                        Context.MODE_PRIVATE
                    )

                    prefs.edit {
                        // Each limit falls back to its default when the field is null or not a
                        // whole number, so "abc" or "100.5" for minDeposit stores 100.
                        putInt("min_deposit", data.minDeposit?.toIntOrNull() ?: 100)
                        putInt("max_deposit", data.maxDeposit?.toIntOrNull() ?: 50000)

                        putInt("min_withdraw", data.minWithdraw?.toIntOrNull() ?: 500)
                        putInt("max_withdraw", data.maxWithdraw?.toIntOrNull() ?: 50000)

                        putInt("min_transfer", data.minTransfer?.toIntOrNull() ?: 100)
                        putInt("max_transfer", data.maxTransfer?.toIntOrNull() ?: 10000)

                        putInt("min_bid", data.minBid?.toIntOrNull() ?: 10)
                        putInt("max_bid", data.maxBid?.toIntOrNull() ?: 10000)

                        putInt("welcome_bonus", data.welcomeBonus?.toIntOrNull() ?: 0)

                        putString(
                            "withdraw_open_time",
                            data.withdrawOpenTime ?: "09:00"
                        )

                        putString(
                            "withdraw_close_time",
                            data.withdrawCloseTime ?: "18:00"
                        )

                        putString(
                            "share_link",
                            data.shareLink ?: ""
                        )

                        putString(
                            "website",
                            data.website ?: ""
                        )

                        // Records when these values were written, in epoch milliseconds.
                        putLong(
                            "last_fetch_time",
                            System.currentTimeMillis()
                        )
                    }

                    Log.d(
                        "HomeActivity",
                        "Settings saved: minBid=${data.minBid}, maxBid=${data.maxBid}, minWithdraw=${data.minWithdraw}"
                    )

                    // Applying runs only after the edit block, so the preferences already hold the
                    // new values.
                    withContext(Dispatchers.Main) {
                        applySettingsOnMain(data)
                    }
                }
                return
            }
        }

        if (retryCount < maxRetries) {
            delay(HomeActivity.RETRY_MS)

            withContext(Dispatchers.Main) {
                retrySettingsOnMain(retryCount)
            }
        }

    } catch (e: Exception) {
        Log.e(
            "HomeActivity",
            "Error fetching settings: ${e.message}"
        )

        // Exceptions retry through a separate main-thread handler from the one used for
        // unsuccessful responses.
        if (retryCount < maxRetries) {
            delay(HomeActivity.RETRY_MS)

            withContext(Dispatchers.Main) {
                retrySettingsAfterErrorOnMain(retryCount)
            }
        }
    }
}
