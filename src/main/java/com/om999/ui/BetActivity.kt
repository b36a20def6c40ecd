/*
 * Builds bet screens on one layout. A subclass supplies the game type sent to placeBid, a title
 * and the optional views to show. It fills bids through enteredBids, pickedBids or addEntered.
 * onCreate reads the game from the intent, wires back and submit, and selects a session. submit
 * places each bid on the IO dispatcher, counting successes and keeping the first refusal message.
 * ChipAdapter shows codes in a four-column grid, and picked holds the chosen ones in tap order.
 */
package com.om999.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.om999.R
import com.om999.network.RetrofitClient
import com.om999.util.PrefManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * digits stays a string, so a code such as "05" keeps its leading zero. amount has passed
 * amount()'s check that it is a positive Int.
 */
data class Bid(val digits: String, val amount: Int)

/**
 * The loop in onCreate sets only these views; views outside this list keep their layout
 * visibility.
 */
private val OPTIONAL_VIEWS = intArrayOf(
    R.id.tvBalance, R.id.etDigits, R.id.etAmount, R.id.btnAdd, R.id.btnClear, R.id.rvItems, R.id.svBids, R.id.btnSubmit
)

/**
 * A bet screen on activity_bet for the game in GamePlayActivity's extras: the session choice, the
 * optional views in [shown], and the bids placed one by one with placeBid.
 */
abstract class BetActivity(
    private val gameType: String,
    private val titleRes: Int,
    private val shown: IntArray,
    private val hintRes: Int = 0,
    private val backKind: Int? = null,
    private val submitKind: Int? = null
) : BaseLocaleActivity() {
    lateinit var tvBalance: TextView
    lateinit var tvBids: TextView
    lateinit var etDigits: EditText
    lateinit var etAmount: EditText
    lateinit var btnSubmit: Button
    lateinit var rvItems: RecyclerView
    var gameName = ""
    /**
     * Either "open" or "close"; sent with every bid.
     */
    var session = "open"
    /**
     * Built up by addEntered and listed in tvBids.
     */
    val bids = mutableListOf<Bid>()
    private var gameId = 0
    private var closeSessionOnly = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bet)
        // A missing game_id becomes 0 and a missing name becomes an empty string; both are still
        // sent with each bid.
        gameId = intent.getIntExtra("game_id", 0)
        gameName = intent.getStringExtra("game_name") ?: ""
        closeSessionOnly = intent.getBooleanExtra("close_session_only", false)
        tvBalance = findViewById(R.id.tvBalance)
        tvBids = findViewById(R.id.tvBids)
        etDigits = findViewById(R.id.etDigits)
        etAmount = findViewById(R.id.etAmount)
        btnSubmit = findViewById(R.id.btnSubmit)
        rvItems = findViewById(R.id.rvItems)
        // Each optional view is set explicitly from shown, so the layout's own visibility does not
        // decide it.
        for (id in OPTIONAL_VIEWS) findViewById<View>(id).visibility = if (id in shown) View.VISIBLE else View.GONE
        // 0 means no hint resource, so etDigits keeps the layout's hint.
        if (hintRes != 0) etDigits.setHint(hintRes)
        // For example, a game named "A" with title text "Single" shows "A - Single".
        findViewById<TextView>(R.id.tvTitle).text = "$gameName - ${getString(titleRes)}"
        // Without backKind, back just finishes the screen.
        findViewById<View>(R.id.btnBack).setOnClickListener(backKind?.let { DialogClickListener(this, it) } ?: View.OnClickListener { finish() })
        // Without submitKind, Submit places what bidsToSubmit returns; a null return places
        // nothing.
        btnSubmit.setOnClickListener(submitKind?.let { ScreenClickListener(this, it) } ?: View.OnClickListener { bidsToSubmit()?.let(::submit) })
        val btnOpen = findViewById<View>(R.id.btnOpen)
        btnOpen.setOnClickListener(sessionListener(true))
        // A close-only game hides the open button and starts on the close session.
        if (closeSessionOnly) btnOpen.visibility = View.GONE
        findViewById<View>(R.id.btnClose).setOnClickListener(sessionListener(false))
        selectSession(!closeSessionOnly)
    }

    /** The bids that Submit places on a screen without a ScreenClickListener kind; null (after a toast) places none. */
    open fun bidsToSubmit(): List<Bid>? = null

    open fun sessionListener(open: Boolean): View.OnClickListener = View.OnClickListener { selectSession(open) }

    /** A close-session-only game keeps the close session. */
    fun selectSession(open: Boolean) {
        // open is ignored on a close-only game, so selectSession(true) still picks close.
        session = if (open && !closeSessionOnly) "open" else "close"
        findViewById<View>(R.id.btnOpen).backgroundTintList = getColorStateList(if (session == "open") R.color.green else R.color.bet_off)
        findViewById<View>(R.id.btnClose).backgroundTintList = getColorStateList(if (session == "close") R.color.green else R.color.bet_off)
        updateDisplay()
    }

    fun showToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    /**
     * One line per bid; for example, Bid("123", 10) shows as "123   ₹10".
     */
    open fun updateDisplay() {
        tvBids.text = bids.joinToString("\n") { "${it.digits}   ₹${it.amount}" }
    }

    fun amount(): Int? {
        // Empty, non-numeric, zero, negative or out-of-Int-range input gives null and a toast.
        val amount = etAmount.text.toString().toIntOrNull()?.takeIf { it > 0 }
        if (amount == null) showToast(getString(R.string.bet_invalid_amount))
        return amount
    }

    /** The entered digits, split at spaces or commas and each written by [rule]; null after a toast when any is invalid. */
    fun enteredBids(rule: (String) -> String?): List<Bid>? {
        // Splits on runs of spaces or commas and drops empty pieces. For example, "1, 2  3" gives
        // "1", "2", "3", each then passed through rule.
        val digits = etDigits.text.split(Regex("[\\s,]+")).filter { it.isNotEmpty() }.map(rule)
        // An empty entry or any piece rejected by rule stops here, before the amount is read.
        // Otherwise every digit gets the same amount.
        if (digits.isEmpty() || null in digits) showToast(getString(R.string.bet_invalid_digits))
        else return amount()?.let { a -> digits.map { Bid(it!!, a) } }
        return null
    }

    /** The chips picked in [chips], each with the amount; null after a toast when the amount is invalid. */
    fun pickedBids(chips: ChipAdapter): List<Bid>? = amount()?.let { a -> chips.picked.map { Bid(it, a) } }

    fun addEntered(rule: (String) -> String?) {
        // On invalid input nothing is added, and the digits field keeps its text.
        bids += enteredBids(rule) ?: return
        etDigits.text.clear()
        updateDisplay()
    }

    fun showChips(adapter: ChipAdapter, items: List<String>) {
        rvItems.layoutManager = GridLayoutManager(this, 4)
        rvItems.adapter = adapter
        // items is set last; its setter calls notifyDataSetChanged.
        adapter.items = items
    }

    /** Places each bid in turn, then reports how many were placed and the first refusal. */
    fun submit(list: List<Bid>) {
        // An empty list, such as pickedBids with no chips picked, only shows a toast.
        if (list.isEmpty()) return showToast(getString(R.string.bet_no_bids))
        // toList copies, so later changes to bids do not change what is placed.
        val placing = list.toList()
        // Stays disabled until onSubmitted or onSubmitError re-enables it, so a second tap cannot
        // place the list again meanwhile.
        btnSubmit.isEnabled = false
        btnSubmit.text = getString(R.string.bet_submitting)
        // When no mobile is saved, an empty string is sent.
        val mobile = PrefManager(this).getMobile() ?: ""
        lifecycleScope.launch {
            try {
                var failed: String? = null
                var count = 0
                // Calls run one after another. If any call throws, the loop ends and onSubmitError
                // runs instead of onSubmitted; bids placed before the throw are not counted in any
                // toast.
                withContext(Dispatchers.IO) {
                    for (b in placing) {
                        val res = RetrofitClient.apiService.placeBid(mapOf(
                            "mobile" to mobile, "game_id" to gameId.toString(), "game_name" to gameName, "game_type" to gameType,
                            "session" to session, "digits" to b.digits, "amount" to b.amount.toString()
                        )).body()
                        // A null or unsuccessful reply counts as refused. Only the first refusal's
                        // message is kept, falling back to the generic text.
                        if (res?.success == true) count++
                        else if (failed == null) failed = res?.message ?: getString(R.string.bet_failed)
                    }
                }
                // Runs on the main thread once withContext returns.
                onSubmitted(failed, count)
            } catch (e: Exception) {
                onSubmitError(e)
            }
        }
    }

    open fun onSubmitted(failed: String?, count: Int) {
        resetSubmit()
        // If all bids were placed, a toast with the count is shown and the screen closes.
        // Otherwise it stays open; for example, three bids with two placed show the partly-placed
        // text with 2 and the first message. With none placed, only the message is shown.
        if (failed == null) {
            showToast(getString(R.string.bet_placed, count))
            finish()
        } else showToast(if (count > 0) getString(R.string.bet_partly_placed, count, failed) else failed)
    }

    open fun onSubmitError(e: Exception) {
        resetSubmit()
        // e.message may be null, and it is formatted as given.
        showToast(getString(R.string.bet_error, e.message))
    }

    private fun resetSubmit() {
        btnSubmit.isEnabled = true
        btnSubmit.text = getString(R.string.bet_submit_bids)
    }
}

/** Chips of [items] (item_chip); a click goes to AdapterItemClickListener [kind], and [picked] shows green. */
abstract class ChipAdapter(private val kind: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Setting the list redraws every chip.
     */
    var items: List<String> = emptyList()
        set(value) { field = value; notifyDataSetChanged() }
    /**
     * Insertion-ordered, so picked codes become bids in tap order. A code picked again after
     * removal moves to the end.
     */
    val picked = linkedSetOf<String>()

    /**
     * Each subclass supplies the ViewHolder for an inflated chip.
     */
    abstract fun holder(view: View): RecyclerView.ViewHolder

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        holder(LayoutInflater.from(parent.context).inflate(R.layout.item_chip, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast requires item_chip's root view to be a TextView.
        val chip = holder.itemView as TextView
        chip.text = items[position]
        chip.setBackgroundResource(if (items[position] in picked) R.color.green else R.color.chip_off)
        // A new listener is made on each bind with this position's code, so a recycled chip never
        // reports an earlier code.
        chip.setOnClickListener(AdapterItemClickListener(this, items[position], kind))
    }

    fun toggle(code: String) {
        // remove returns false when the code is absent, so one call flips it: a picked code is
        // dropped, and any other is added at the end.
        if (!picked.remove(code)) picked += code
        // Redraws every chip so its colour matches picked.
        notifyDataSetChanged()
    }
}
