/*
 * Shows every single pana as a chip that can be picked or unpicked, and submits the picked panas
 * with the entered amount.
 */
package com.om999.ui

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.om999.R

/** Single panas picked from chips, each placed with the amount. */
class SinglePanaBulkActivity : BetActivity(
    "3", R.string.bet_sp_bulk, intArrayOf(R.id.etAmount, R.id.rvItems, R.id.btnSubmit), submitKind = 12
) {
    val chips = PanaChipAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // PanaRules.of("SP") keeps game order, so the chips start 123, 124, and so on.
        showChips(chips, PanaRules.of("SP"))
    }

    class PanaChipAdapter : ChipAdapter(3) {
        override fun holder(view: View) = ChipViewHolder(view)

        class ChipViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            companion object {
                @JvmStatic
                fun onChipClick(adapter: PanaChipAdapter, code: String, view: View) = adapter.toggle(code)
            }
        }
    }

    companion object {
        @JvmStatic
        fun onSubmitClick(activity: SinglePanaBulkActivity, view: View) {
            // If pickedBids returns null, nothing is submitted.
            activity.submit(activity.pickedBids(activity.chips) ?: return)
        }
    }
}
