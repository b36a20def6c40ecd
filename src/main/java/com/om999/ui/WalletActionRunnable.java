/*
 * Runnable for WalletActivity: kind 0 runs the card animations and any other kind opens the
 * add-funds history, each given the stored activity.
 */
package com.om999.ui;

public final class WalletActionRunnable implements Runnable {
    public final int kind;
    public final WalletActivity activity;

    public WalletActionRunnable(WalletActivity walletActivity, int kind) {
        this.kind = kind;
        this.activity = walletActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                WalletActivity.runCardAnimations(activity);
                break;
            default:
                WalletActivity.openAddHistory(activity);
                break;
        }
    }
}
