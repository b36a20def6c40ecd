package com.om999.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.om999.R

/** Shared helper to wire up the empty state views. */
object EmptyStateHelper {

    /** Bind icon, title, and message to the shared empty state view. */
    fun configure(
        container: View,
        title: CharSequence,
        subtitle: CharSequence,
        iconRes: Int = R.drawable.ic_empty_transactions
    ) {
        // Safe calls skip any view the layout lacks, so a container may provide any subset of the
        // three.
        container.findViewById<TextView>(R.id.tvEmptyTitle)?.text = title
        container.findViewById<TextView>(R.id.tvEmptySubtitle)?.text = subtitle
        container.findViewById<ImageView>(R.id.ivEmptyIcon)?.setImageResource(iconRes)
    }

    fun show(container: View) {
        container.visibility = View.VISIBLE
    }

    fun hide(container: View) {
        container.visibility = View.GONE
    }
}
