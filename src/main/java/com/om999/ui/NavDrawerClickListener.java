/*
 * Click listener for navigation drawer items. It keeps the drawer and a Kotlin one-argument
 * callback, and by kind forwards the click to NavDrawerSetup's home, wallet, passbook or winnings
 * handler. Any kind outside 0 to 2 reaches the winnings handler. The raw Function1 type means the
 * callback's argument and result types are not checked at compile time.
 */
package com.om999.ui;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public final class NavDrawerClickListener implements View.OnClickListener {
    public final int kind;
    public final kotlin.jvm.functions.Function1 callback;
    public final DrawerLayout drawer;

    public NavDrawerClickListener(kotlin.jvm.functions.Function1 callback, DrawerLayout drawerLayout, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.drawer = drawerLayout;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                NavDrawerSetup.onHomeItemClick(callback, drawer, view);
                break;
            case 1:
                NavDrawerSetup.onWalletItemClick(callback, drawer, view);
                break;
            case 2:
                NavDrawerSetup.onPassbookItemClick(callback, drawer, view);
                break;
            default:
                NavDrawerSetup.onWinningsItemClick(callback, drawer, view);
                break;
        }
    }
}
