package com.om999.ui;

import android.view.View;

/**
 * Card click listener for WalletActivity: kind 0 forwards to the add-history card handler and any
 * other kind to the bank-details card handler, with the stored activity and view.
 */
public final class WalletButtonListener implements View.OnClickListener {
    public final int kind;
    public final WalletActivity activity;

    public WalletButtonListener(WalletActivity walletActivity, int kind) {
        this.kind = kind;
        this.activity = walletActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                WalletActivity.onAddHistoryCardClick(activity, view);
                break;
            default:
                WalletActivity.onBankDetailsCardClick(activity, view);
                break;
        }
    }
}
