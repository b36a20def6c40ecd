package com.om999.ui;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Click listener for the remaining drawer items. It keeps the drawer and a raw Kotlin Function1
 * callback, and by kind forwards to NavDrawerSetup's bank-details, profile or language handler.
 * Every other kind, negatives included, goes to the logout handler, so a mistyped kind ends in
 * logout rather than an error.
 */
public final class NavDrawerToggleListener implements View.OnClickListener {
    public final int kind;
    public final kotlin.jvm.functions.Function1 callback;
    public final DrawerLayout drawer;

    public NavDrawerToggleListener(kotlin.jvm.functions.Function1 callback, DrawerLayout drawerLayout, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.drawer = drawerLayout;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                NavDrawerSetup.onBankDetailsItemClick(callback, drawer, view);
                break;
            case 1:
                NavDrawerSetup.onProfileItemClick(callback, drawer, view);
                break;
            case 2:
                NavDrawerSetup.onLanguageItemClick(callback, drawer, view);
                break;
            default:
                NavDrawerSetup.onLogoutItemClick(callback, drawer, view);
                break;
        }
    }
}
