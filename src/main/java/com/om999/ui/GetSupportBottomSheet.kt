/*
 * Support sheet: it opens at once, then loads contact info in the activity's lifecycle scope and
 * fills the WhatsApp, phone and Telegram rows. row() shows a row only for a non-blank value and
 * returns whether it did. If no row was shown, the status text switches to the unavailable
 * message; otherwise the status is hidden.
 */
package com.om999.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.om999.R
import com.om999.network.RetrofitClient
import kotlinx.coroutines.launch

/** The support contacts from the server; each row opens WhatsApp, the dialer or Telegram. */
object GetSupportBottomSheet {

    @JvmStatic
    fun show(activity: AppCompatActivity) {
        val dialog = BottomSheetDialog(activity)
        val view = activity.layoutInflater.inflate(R.layout.sheet_support, null)
        dialog.setContentView(view)
        dialog.show()
        activity.lifecycleScope.launch {
            val contact = RetrofitClient.bodyOrNull { getContact(emptyList()) }?.data
            // listOf runs all three row calls before any is checked, so every available row gets
            // filled. Putting the calls inside any would stop at the first true.
            val shown = listOf(
                row(view, R.id.sheetWhatsapp, contact?.whatsapp) {
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + it.filter(Char::isDigit)))
                },
                row(view, R.id.sheetPhone, contact?.phone) { Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it")) },
                row(view, R.id.sheetTelegram, contact?.telegram) { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
            ).any { it }
            view.findViewById<TextView>(R.id.sheetStatus).apply {
                // The status view keeps its layout text while loading and changes only after the
                // request ends, whether it succeeded or failed.
                if (shown) visibility = View.GONE else setText(R.string.sheet_unavailable)
            }
        }
    }

    private fun row(view: View, id: Int, value: String?, intent: (String) -> Intent): Boolean {
        // Null, empty or whitespace-only values leave the row hidden.
        if (value.isNullOrBlank()) return false
        val tv = view.findViewById<TextView>(id)
        // The value is appended under the row's existing label. Each show inflates a fresh view,
        // so text does not pile up across openings.
        tv.append("\n$value")
        tv.visibility = View.VISIBLE
        tv.setOnClickListener {
            try {
                // Trimmed here because the blank check above does not strip surrounding spaces
                // from a non-blank value.
                it.context.startActivity(intent(value.trim()))
            } catch (e: ActivityNotFoundException) {
                // When no installed app can handle the intent, a short toast appears instead of a
                // crash.
                Toast.makeText(it.context, R.string.sheet_no_app, Toast.LENGTH_SHORT).show()
            }
        }
        return true
    }
}
