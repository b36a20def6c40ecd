/*
 * Loads contact details and notice board text, retrying after a pause while attempts remain. A
 * successful body sets the activity's contact fields on the main thread and refreshes the marquee.
 * Unsuccessful responses, a false success flag and thrown exceptions all go to fetchContactInfo
 * with the next attempt number.
 */
package com.om999.ui

import com.om999.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun HomeActivity.fetchContactInfoWithRetries(retryCount: Int, maxRetries: Int) {
    try {
        val response = RetrofitClient.apiService.getContact(emptyList())
        if (response.isSuccessful) {
            val body = response.body()
            // A false success flag counts as a failure and falls through to the retry below.
            if (body != null && body.success) {
                withContext(Dispatchers.Main) {
                    body.data?.let { data ->
                        whatsappNumber = data.whatsapp ?: ""
                        // Phone falls back to the WhatsApp number, itself empty when absent.
                        phoneNumber = data.phone ?: whatsappNumber
                        telegramLink = data.telegram ?: ""
                        noticeBoardText = data.noticeBoard ?: ""
                        updateMarquee()
                    }
                }
                // Returns even when data is null, so no retry follows.
                return
            }
        }
        // Retrying stops once retryCount reaches maxRetries.
        if (retryCount < maxRetries) {
            delay(HomeActivity.RETRY_MS)
            withContext(Dispatchers.Main) {
                fetchContactInfo(retryCount + 1)
            }
        }
    } catch (_: Exception) {
        // Request failed: retry after a short pause while attempts remain
        if (retryCount < maxRetries) {
            delay(HomeActivity.RETRY_MS)
            withContext(Dispatchers.Main) {
                fetchContactInfo(retryCount + 1)
            }
        }
    }
}
