/*
 * Wires each drawer row present in the layout; the null-safe lookups skip missing rows. All rows
 * share one navigate callback, which starts a target only when it is not the current activity and
 * then finishes the current page unless that page is HomeActivity. Eight rows get listener objects
 * carrying a kind index from list order; the onXItemClick functions close the drawer and pass that
 * callback an Intent for their page. The given row is then highlighted.
 */
package com.om999.ui

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.om999.R
import com.om999.util.PrefManager

/** Wires the drawer rows of view_nav_drawer; each row closes the drawer and hands its page to the callback. */
object NavDrawerSetup {

    @JvmStatic
    fun setup(activity: BaseLocaleActivity, drawer: DrawerLayout, selectedId: Int) {
        val navigate: (Intent) -> Unit = { intent ->
            if (intent.component?.className != activity.javaClass.name) {
                activity.startActivity(intent)
                // Home stays in the back stack while other pages replace each other, so Back from
                // any drawer page lands on home.
                if (activity !is HomeActivity) activity.finish()
            }
        }
        // kind is the position in this list: home 0, wallet 1, passbook 2, winnings 3.
        listOf(R.id.nav_home, R.id.nav_wallet, R.id.nav_passbook, R.id.nav_winnings).forEachIndexed { kind, id ->
            drawer.findViewById<View>(id)?.setOnClickListener(NavDrawerClickListener(navigate, drawer, kind))
        }
        // This list is indexed the same way: bank details 0, profile 1, language 2, logout 3.
        listOf(R.id.nav_bank_details, R.id.nav_profile, R.id.nav_language, R.id.nav_logout).forEachIndexed { kind, id ->
            drawer.findViewById<View>(id)?.setOnClickListener(NavDrawerToggleListener(navigate, drawer, kind))
        }
        drawer.findViewById<View>(R.id.nav_change_password)?.setOnClickListener {
            open(navigate, drawer, it, ChangePasswordActivity::class.java)
        }
        drawer.findViewById<View>(R.id.nav_notice)?.setOnClickListener {
            open(navigate, drawer, it, NoticeBoardActivity::class.java)
        }
        // Only this row is coloured; the colour is set once per setup.
        drawer.findViewById<View>(selectedId)?.setBackgroundColor(ContextCompat.getColor(activity, R.color.nav_selected))
    }

    private fun open(callback: Function1<Intent, Unit>, drawer: DrawerLayout, view: View, target: Class<*>) {
        drawer.closeDrawers()
        callback(Intent(view.context, target))
    }

    @JvmStatic
    fun onHomeItemClick(callback: Function1<Intent, Unit>, drawer: DrawerLayout, view: View) =
        open(callback, drawer, view, HomeActivity::class.java)

    @JvmStatic
    fun onWalletItemClick(callback: Function1<Intent, Unit>, drawer: DrawerLayout, view: View) =
        open(callback, drawer, view, WalletActivity::class.java)

    @JvmStatic
    fun onPassbookItemClick(callback: Function1<Intent, Unit>, drawer: DrawerLayout, view: View) =
        open(callback, drawer, view, PassbookActivity::class.java)

    @JvmStatic
    fun onWinningsItemClick(callback: Function1<Intent, Unit>, drawer: DrawerLayout, view: View) =
        open(callback, drawer, view, WinningActivity::class.java)

    @JvmStatic
    fun onBankDetailsItemClick(callback: Function1<Intent, Unit>, drawer: DrawerLayout, view: View) =
        open(callback, drawer, view, BankDetailsActivity::class.java)

    @JvmStatic
    fun onProfileItemClick(callback: Function1<Intent, Unit>, drawer: DrawerLayout, view: View) =
        open(callback, drawer, view, ProfileActivity::class.java)

    @JvmStatic
    fun onLanguageItemClick(callback: Function1<Intent, Unit>, drawer: DrawerLayout, view: View) =
        open(callback, drawer, view, LanguageSelectActivity::class.java)

    @JvmStatic
    fun onLogoutItemClick(callback: Function1<Intent, Unit>, drawer: DrawerLayout, view: View) {
        drawer.closeDrawers()
        // Clears every key in PrefManager's preferences, the stored mobile included, before going
        // to login.
        PrefManager(view.context).prefs.edit().clear().apply()
        // NEW_TASK with CLEAR_TASK drops the whole back stack, so Back from login cannot reach the
        // earlier pages.
        callback(
            Intent(view.context, LoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }
}
