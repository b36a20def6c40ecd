/*
 * Fetches the wallet balance for a mobile number into currentBalance and shows it on tvBalance on
 * the main thread; any exception is swallowed.
 */
package com.om999.ui

import com.om999.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SPDPTPActivity.loadBalance(mobile: String) {
    try {
        val response = RetrofitClient.apiService.getWalletBalance(mapOf("mobile" to mobile))
        if (response.isSuccessful && response.body()?.success == true) {
            // Commas are stripped, so "1,250.75" parses to 1250.75; a missing or unparseable
            // balance becomes 0.0.
            currentBalance = response.body()?.data?.balance
                ?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            withContext(Dispatchers.Main) {
                tvBalance.text = "₹${String.format("%.0f", currentBalance)}"
            }
        }
    } catch (_: Exception) {}
}
