/*
 * Runnable for WalletActivity navigation: kind 0 opens the withdraw history and every other kind
 * opens the withdraw-funds screen, with the stored activity.
 */
package com.om999.ui;

public final class WalletRunnable implements Runnable {
    public final int kind;
    public final WalletActivity activity;

    public WalletRunnable(WalletActivity walletActivity, int kind) {
        this.kind = kind;
        this.activity = walletActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                WalletActivity.openWithdrawHistory(activity);
                break;
            default:
                WalletActivity.openWithdrawFunds(activity);
                break;
        }
    }
}
