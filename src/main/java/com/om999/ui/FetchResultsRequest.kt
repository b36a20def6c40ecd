/*
 * Requests results with a limit of 200, passes a successful body to processResults on the main
 * thread, and otherwise waits and calls fetchResults with the count raised by one.
 */
package com.om999.ui

import com.om999.network.ResultsResponse
import com.om999.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun HomeActivity.fetchResultsRequest(
    retryCount: Int,
    maxRetries: Int
) {
    try {
        val response = RetrofitClient.apiService.getResults(
            mapOf("limit" to "200")
        )
        // A null body or a false success flag counts as failure even when the HTTP status is a
        // success.
        if (response.isSuccessful && response.body()?.success == true) {
            val resultsData: ResultsResponse = response.body()!!
            withContext(Dispatchers.Main) {
                processResults(resultsData)
            }
        } else if (retryCount < maxRetries) {
            // Failed or unsuccessful response: wait 1.5 s, then retry on the main thread
            delay(HomeActivity.RETRY_MS)
            withContext(Dispatchers.Main) { fetchResults(retryCount + 1) }
        }
    } catch (e: Exception) {
        // Exceptions retry the same way, and once retryCount reaches maxRetries nothing further
        // happens.
        if (retryCount < maxRetries) {
            delay(HomeActivity.RETRY_MS)
            withContext(Dispatchers.Main) { fetchResults(retryCount + 1) }
        }
    }
}
