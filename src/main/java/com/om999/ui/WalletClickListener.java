package com.om999.ui;

import android.view.View;

/**
 * Card click listener for WalletActivity: kind 0 forwards to the add-funds card handler and any
 * other kind to the withdraw-history card handler, with the stored activity and view.
 */
public final class WalletClickListener implements View.OnClickListener {
    public final int kind;
    public final WalletActivity activity;

    public WalletClickListener(WalletActivity walletActivity, int kind) {
        this.kind = kind;
        this.activity = walletActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                WalletActivity.onAddFundsCardClick(activity, view);
                break;
            default:
                WalletActivity.onWithdrawHistoryCardClick(activity, view);
                break;
        }
    }
}
