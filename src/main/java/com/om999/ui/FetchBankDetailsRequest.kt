/*
 * Sends a get action for the mobile number to the bank details endpoint, then passes the response
 * to fetchBankDetailsBlock on the main thread for its view updates.
 */
package com.om999.ui

import com.om999.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun WithdrawFundsActivity.fetchBankDetailsRequest(mobile: String) {
    try {
        val payload: Map<String, String> = mapOf(
            "mobile" to mobile,
            "action" to "get"
        )

        val response = RetrofitClient.apiService.getBankDetails(payload)

        withContext(Dispatchers.Main) {
            fetchBankDetailsBlock(response)
        }
    } catch (e: Exception) {}
}
