package com.om999.ui

import android.util.Log
import com.om999.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the used open/close digits for this game from the backend
 * and refreshes the display with them.
 */
internal suspend fun SPDPTPActivity.loadUsedDigits(mobile: String) {
    try {
        val response = RetrofitClient.apiService.getUsedDigits(
            mapOf(
                "mobile"    to mobile,
                "game_name" to gameName,
                "game_type" to "3"
            )
        )
        // On a failed or unsuccessful response, the previous used-digit sets stay unchanged.
        if (response.isSuccessful && response.body()?.success == true) {
            val data = response.body()?.data
            withContext(Dispatchers.Main) {
                // Both sets are replaced on the main thread before updateDisplay runs.
                // LinkedHashSet keeps server order and drops duplicates, and a null list yields an
                // empty set.
                serverUsedOpenDigits  = LinkedHashSet(data?.openDigits  ?: emptyList())
                serverUsedCloseDigits = LinkedHashSet(data?.closeDigits ?: emptyList())
                updateDisplay()
            }
        }
    } catch (e: Exception) {
        // Non-fatal: the failure is only logged.
        Log.e("SPDPTPActivity", "Failed to fetch used digits", e)
    }
}
