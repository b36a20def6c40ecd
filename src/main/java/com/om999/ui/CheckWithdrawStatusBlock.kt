/*
 * Sets the activity's isWithdrawAvailable flag from a status response and shows the server's
 * message as a toast when withdrawals are blocked; an unsuccessful response leaves the flag
 * unchanged.
 */
package com.om999.ui

import com.om999.network.WithdrawStatusResponse
import retrofit2.Response

internal suspend fun WithdrawFundsActivity.checkWithdrawStatusBlock(response: Response<WithdrawStatusResponse>) {
    if (response.isSuccessful && response.body()?.success == true) {
        val statusData = response.body()?.data
        if (statusData != null) {
            // A missing isAvailable field counts as available.
            isWithdrawAvailable = statusData.isAvailable ?: true
        } else {
            isWithdrawAvailable = true
        }

        if (!isWithdrawAvailable) {
            val message = response.body()?.message ?: "Withdrawals not available today"
            showToast(message)
        }
    }
}
