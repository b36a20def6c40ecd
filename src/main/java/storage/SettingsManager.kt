/*
 * Copies the server's deposit and withdraw limits into app_settings_prefs and checks deposit
 * amounts against the stored limits. Until values are stored, reads fall back to 100 and 50000 for
 * deposits.
 */
package storage

import android.content.Context
import androidx.core.content.edit
import com.om999.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The server's wallet limits, kept in "app_settings_prefs" under the keys HomeActivity stores. */
class SettingsManager(context: Context) {
    private val prefs = context.getSharedPreferences("app_settings_prefs", Context.MODE_PRIVATE)

    /**
     * message is empty when allowed is true.
     */
    class AmountCheck(val allowed: Boolean, val message: String)

    /**
     * An empty body, success false or missing data leaves the prefs untouched, and any exception
     * is swallowed.
     */
    suspend fun fetchSettingsFromServer() = withContext(Dispatchers.IO) {
        try {
            val data = RetrofitClient.apiService.getSettings(emptyMap()).body()
                ?.takeIf { it.success }?.data ?: return@withContext
            prefs.edit {
                // Each field falls back on its own: a missing value or a non-integer such as
                // "100.5" stores 100.
                putInt("min_deposit", data.minDeposit?.toIntOrNull() ?: 100)
                putInt("max_deposit", data.maxDeposit?.toIntOrNull() ?: 50000)
                putInt("min_withdraw", data.minWithdraw?.toIntOrNull() ?: 500)
                putInt("max_withdraw", data.maxWithdraw?.toIntOrNull() ?: 50000)
                putLong("last_fetch_time", System.currentTimeMillis())
            }
        } catch (e: Exception) {
        }
    }

    fun getMinDeposit(): Int = prefs.getInt("min_deposit", 100)

    fun getMaxDeposit(): Int = prefs.getInt("max_deposit", 50000)

    /**
     * Both bounds are inclusive. With the defaults, 50 gets the minimum message and 100 is
     * allowed.
     */
    fun checkDepositAmount(amount: Int): AmountCheck = when {
        amount < getMinDeposit() -> AmountCheck(false, "Minimum deposit is ₹${getMinDeposit()}")
        amount > getMaxDeposit() -> AmountCheck(false, "Maximum deposit is ₹${getMaxDeposit()}")
        else -> AmountCheck(true, "")
    }
}
