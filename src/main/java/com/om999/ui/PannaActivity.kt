/*
 * Takes a pana bid from the digits and amount fields, and lists below the digits field, as
 * tappable chips, every pana that begins with what has been typed. Tapping a chip fills the field
 * with that pana. Changing the text rebuilds the list, so picking a chip also empties it. On
 * submit, the entered text goes through PanaRules.pana, so an entry is sent in game order.
 */
package com.om999.ui

import android.os.Bundle
import android.view.View
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.om999.R

/** A pana bid; the panas that start with what is typed are offered below the entry. */
class PannaActivity : BetActivity(
    "3", R.string.bet_panna, intArrayOf(R.id.etDigits, R.id.etAmount, R.id.rvItems, R.id.btnSubmit),
    R.string.bet_hint_pana, submitKind = 8
) {
    private val suggestions = PanaSuggestionAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showChips(suggestions, emptyList())
        // Typing "12" offers 122, 123 … 129 and 120, nine panas in all. Typing "21" offers
        // nothing, because digits only rise in game order. A full pana matches only itself, and
        // that match is excluded.
        etDigits.doAfterTextChanged { s ->
            suggestions.items = if (s.isNullOrEmpty()) emptyList() else PanaRules.all.filter { it.startsWith(s) && it != s.toString() }
        }
    }

    class PanaSuggestionAdapter(val activity: PannaActivity) : ChipAdapter(2) {
        override fun holder(view: View) = SuggestionViewHolder(view)

        class SuggestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            companion object {
                @JvmStatic
                fun onSuggestionClick(adapter: PanaSuggestionAdapter, code: String, view: View) {
                    // Setting the text fires the listener above, and the list empties because the
                    // code is a complete pana.
                    adapter.activity.etDigits.setText(code)
                    // This puts the cursor after the last digit.
                    adapter.activity.etDigits.setSelection(code.length)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun onSubmitClick(activity: PannaActivity, view: View) {
            // PanaRules.pana turns "321" into "123" and rejects anything that is not three digits.
            // If enteredBids returns null, nothing is submitted.
            activity.submit(activity.enteredBids(PanaRules::pana) ?: return)
        }
    }
}
