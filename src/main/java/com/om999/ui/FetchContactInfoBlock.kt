/*
 * Shows a support phone number on the withdraw screen, using the response's whatsapp field when
 * the call succeeds and the default_contact_phone string resource otherwise.
 */
package com.om999.ui

import android.widget.TextView
import com.om999.R
import com.om999.network.ContactResponse
import retrofit2.Response
import java.util.regex.Pattern

internal suspend fun WithdrawFundsActivity.fetchContactInfoBlock(response: Response<ContactResponse>) {
    val data = response.body()
    if (response.isSuccessful && data?.success == true) {
        val phoneData = data.data
        if (phoneData != null) {
            whatsappNumber = phoneData.whatsapp ?: ""
            // whatsappNumber keeps the raw value, but only its digits are displayed; for example
            // "+91 98-76" shows as "919876", and a value with no digits shows the default.
            val digitsOnly = Pattern.compile("[^0-9]").matcher(whatsappNumber).replaceAll("")
            // A successful response with null data changes nothing on screen.
            val contentView = getContentContainer() ?: return
            val tvPhone = contentView.findViewById<TextView>(R.id.tvWithdrawSupportPhone)
            tvPhone?.text = if(digitsOnly.isNotBlank()) digitsOnly else getString(R.string.default_contact_phone)
        }
    } else {
        // Fallback to default number from resources if API fails
        getContentContainer()?.findViewById<TextView>(R.id.tvWithdrawSupportPhone)?.text = getString(R.string.default_contact_phone)
    }
}
