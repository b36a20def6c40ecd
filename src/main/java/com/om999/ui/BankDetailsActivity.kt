/*
 * Shows and edits the user's bank account on the page template. The four EditTexts in fields line
 * up by index with keys and stored. restore copies stored into the fields and locks them. The
 * companion's handlers enable editing, restore on cancel, or confirm before save. On create the
 * fields show empty values first, then the server's details once the get call returns data. Saving
 * sends the trimmed values with action "save" and keeps them as stored only on success.
 */
package com.om999.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.om999.R
import com.om999.network.BankDetailsResponse
import com.om999.network.RetrofitClient
import com.om999.util.PrefManager
import kotlinx.coroutines.launch

class BankDetailsActivity : BasePageActivity() {
    override val drawerMenuId: Int = R.id.nav_bank_details
    override val bottomMenuId: Int = R.id.bottom_wallet
    override fun pageTitleRes(): Int = R.string.wallet_bank_details

    /**
     * The order must match fields, because save zips these keys with the field values by index.
     */
    private val keys = listOf("account_holder", "bank_name", "account_number", "ifsc")
    /**
     * Four empty strings until the get call returns data; restore writes them into the fields.
     */
    private var stored = listOf("", "", "", "")
    private lateinit var fields: List<EditText>
    private lateinit var btnEdit: View
    private lateinit var rowActions: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the template's content container, nothing below runs. Otherwise the template's
        // content is replaced by the bank form.
        val container = getContentContainer() ?: return
        container.removeAllViews()
        val root = LayoutInflater.from(this).inflate(R.layout.activity_bank_details, container, false)
        container.addView(root)
        fields = listOf(R.id.etAccountHolder, R.id.etBankName, R.id.etAccountNumber, R.id.etIfsc)
            .map { root.findViewById(it) }
        btnEdit = root.findViewById(R.id.btnEditBank)
        rowActions = root.findViewById(R.id.rowBankActions)
        btnEdit.setOnClickListener(BankDetailsClickListener(this, 0))
        root.findViewById<View>(R.id.btnCancelBank).setOnClickListener(BankDetailsClickListener(this, 1))
        root.findViewById<View>(R.id.btnSaveBank).setOnClickListener(ScreenClickListener(this, 1))
        // Locks the fields before any reply arrives, so the screen opens in view mode.
        restore()
        lifecycleScope.launch {
            // A failed call or a reply without data leaves the empty stored values in place.
            val data = bankCall(mapOf("action" to "get"))?.data ?: return@launch
            // Null fields become empty strings, so restore always has four non-null values.
            stored = listOf(data.accountHolder, data.bankName, data.accountNumber, data.ifsc).map { it.orEmpty() }
            restore()
        }
    }

    private suspend fun bankCall(body: Map<String, String>): BankDetailsResponse? {
        // When no mobile is saved, an empty mobile is sent rather than skipping the call.
        val mobile = PrefManager(this).getMobile().orEmpty()
        // Adds mobile to the action map; on a key clash, + keeps the right-hand value.
        return RetrofitClient.bodyOrNull { getBankDetails(body + ("mobile" to mobile)) }
    }

    /**
     * true enables every field and swaps the Edit button for the Cancel/Save row; false does the
     * reverse.
     */
    private fun setEditing(editing: Boolean) {
        fields.forEach { it.isEnabled = editing }
        btnEdit.visibility = if (editing) View.GONE else View.VISIBLE
        rowActions.visibility = if (editing) View.VISIBLE else View.GONE
    }

    private fun restore() {
        fields.zip(stored).forEach { (field, value) -> field.setText(value) }
        setEditing(false)
    }

    private fun save(dialog: AlertDialog) {
        // Values are read before the launch, so edits made while the call runs are not sent.
        val values = fields.map { it.text.toString().trim() }
        lifecycleScope.launch {
            val res = bankCall(mapOf("action" to "save") + keys.zip(values))
            // On failure, the dialog stays open and the fields keep the user's edits.
            if (res?.success == true) {
                stored = values
                restore()
                dialog.dismiss()
            }
            // A failure shows the server's message when it has one, else the generic text.
            showToast(if (res?.success == true) getString(R.string.bank_saved) else res?.message ?: getString(R.string.bank_save_failed))
        }
    }

    companion object {
        @JvmStatic
        fun onEditClick(activity: BankDetailsActivity, view: View) = activity.setEditing(true)

        @JvmStatic
        fun onCancelClick(activity: BankDetailsActivity, view: View) = activity.restore()

        @JvmStatic
        fun onSaveClick(activity: BankDetailsActivity, view: View) {
            // A field holding only spaces counts as blank. Any blank field stops with a toast
            // before the dialog opens.
            if (activity.fields.any { it.text.isBlank() }) return activity.showToast(activity.getString(R.string.bank_fill_all))
            // The positive button gets a null listener here and its own listener after show(). A
            // tap therefore does not dismiss the dialog by itself; save dismisses it only on
            // success.
            val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.bank_confirm_title)
                .setMessage(activity.fields.joinToString("\n") { it.text.trim() })
                .setPositiveButton(R.string.wallet_save, null)
                .setNegativeButton(R.string.wallet_cancel, null)
                .show()
            // Lets onDialogConfirmClick reach this screen from the dialog alone.
            dialog.setOwnerActivity(activity)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ScreenClickListener(dialog, 0))
        }

        /**
         * If the owner is not a BankDetailsActivity, the tap does nothing.
         */
        @JvmStatic
        fun onDialogConfirmClick(dialog: AlertDialog, view: View) {
            (dialog.ownerActivity as? BankDetailsActivity)?.save(dialog)
        }
    }
}
