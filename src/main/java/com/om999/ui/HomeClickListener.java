/*
 * Toolbar click listener for HomeActivity: kind 0 sends the click to the menu-button handler and
 * every other kind to the wallet-button handler, with the stored activity and view.
 */
package com.om999.ui;

import android.view.View;

public final class HomeClickListener implements View.OnClickListener {
    public final int kind;
    public final HomeActivity activity;

    public HomeClickListener(HomeActivity homeActivity, int kind) {
        this.kind = kind;
        this.activity = homeActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                HomeActivity.onMenuButtonClick(activity, view);
                break;
            default:
                HomeActivity.onWalletButtonClick(activity, view);
                break;
        }
    }
}
