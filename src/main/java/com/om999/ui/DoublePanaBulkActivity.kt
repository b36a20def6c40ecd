/*
 * Double-pana bet screen: it shows chips built from PanaRules.of("DP") and submits whatever
 * pickedBids reads from the chip adapter. The picked state lives only in that adapter, and each
 * chip click passes the chip's code to adapter.toggle.
 */
package com.om999.ui

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.om999.R

/** Double panas picked from chips, each placed with the amount. */
class DoublePanaBulkActivity : BetActivity(
    "3", R.string.bet_dp_bulk, intArrayOf(R.id.etAmount, R.id.rvItems, R.id.btnSubmit)
) {
    val chips = PanaChipAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showChips(chips, PanaRules.of("DP"))
    }

    override fun bidsToSubmit() = pickedBids(chips)

    class PanaChipAdapter : ChipAdapter(1) {
        override fun holder(view: View) = ChipViewHolder(view)

        class ChipViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            companion object {
                @JvmStatic
                fun onChipClick(adapter: PanaChipAdapter, code: String, view: View) = adapter.toggle(code)
            }
        }
    }
}
