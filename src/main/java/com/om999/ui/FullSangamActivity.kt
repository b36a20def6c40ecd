/*
 * Full sangam bet screen. Add checks the entered pair with PanaRules.sangam and, through
 * addEntered, appends it to the inherited bids list. FullSangamBidsAdapter draws that same list,
 * and Submit sends the list whole. The adapter wraps the activity's own mutable list rather than a
 * copy, so removals in the adapter and additions in the activity act on one list, and
 * updateDisplay only has to redraw it.
 */
package com.om999.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.om999.R

/** Open pana and close pana bids ("123-456") in a list, each removable, placed together. */
class FullSangamActivity : BetActivity(
    "4", R.string.bet_full_sangam, intArrayOf(R.id.etDigits, R.id.etAmount, R.id.btnAdd, R.id.rvItems, R.id.btnSubmit),
    R.string.bet_hint_sangam, backKind = 1, submitKind = 2
) {
    /**
     * Must receive the very list that is submitted; with a copy, rows removed on screen would
     * still be placed.
     */
    private val adapter = FullSangamBidsAdapter(bids)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rvItems.layoutManager = LinearLayoutManager(this)
        rvItems.adapter = adapter
        findViewById<View>(R.id.btnAdd).setOnClickListener { addEntered(PanaRules::sangam) }
    }

    override fun updateDisplay() = adapter.notifyDataSetChanged()

    class FullSangamBidsAdapter(private val bids: MutableList<Bid>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = bids.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bid, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.tvBid).text = "${bids[position].digits}   ₹${bids[position].amount}"
            // The listener captures the position at bind time, so after a removal the other rows
            // hold stale indexes until they are bound again.
            holder.itemView.findViewById<View>(R.id.btnRemove).setOnClickListener(BidClickListener(position, 1, this))
        }

        companion object {
            @JvmStatic
            fun onRemoveBidClick(adapter: FullSangamBidsAdapter, position: Int, view: View) {
                // A captured index at or past the end, left from before the list shrank, is
                // ignored instead of throwing.
                if (position >= adapter.bids.size) return
                adapter.bids.removeAt(position)
                // A full redraw rebinds every row, so each remove button gets its new position.
                // For example, after removing row 0, the old row 1 is bound as 0.
                adapter.notifyDataSetChanged()
            }
        }
    }

    companion object {
        @JvmStatic
        fun onBackClick(activity: FullSangamActivity, view: View) = activity.finish()

        @JvmStatic
        fun onSubmitClick(activity: FullSangamActivity, view: View) = activity.submit(activity.bids)
    }
}
