/*
 * Builds a one-line bank summary from a successful response and stores it in bankDetails, and
 * writes it into the payment field only while the bank method is selected.
 */
package com.om999.ui

import android.widget.EditText
import com.om999.R
import com.om999.network.BankDetailsResponse
import retrofit2.Response

internal suspend fun WithdrawFundsActivity.fetchBankDetailsBlock(response: Response<BankDetailsResponse>) {
    if (response.isSuccessful && response.body()?.success == true) {
        val data = response.body()?.data
        // Null safe check
        if (data != null) {
            val accNo = data.accountNumber ?: ""
            val ifsc = data.ifsc ?: ""
            val holder = data.accountHolder ?: ""
            val bankName = data.bankName ?: ""

            // The summary is kept only when an account number exists; otherwise bankDetails
            // becomes empty, so a value from an earlier fetch is cleared.
            if (accNo.isNotEmpty()) {
                bankDetails = "$holder | $bankName | A/C: $accNo | IFSC: $ifsc"
            } else {
                bankDetails = ""
            }
            if (selectedWithdrawMethod == "bank") {
                // Use getContentContainer() to access views
                val contentView = getContentContainer()
                contentView?.findViewById<EditText>(R.id.etWithdrawPayment)?.setText(bankDetails)
            }
        }
    }
}
