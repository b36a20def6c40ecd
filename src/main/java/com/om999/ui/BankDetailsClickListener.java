/*
 * Click listener for BankDetailsActivity buttons: kind 0 forwards to the edit handler and any
 * other kind to the cancel handler, each receiving the stored activity and the clicked view.
 */
package com.om999.ui;

import android.view.View;

public final class BankDetailsClickListener implements View.OnClickListener {
    public final int kind;
    public final BankDetailsActivity activity;

    public BankDetailsClickListener(BankDetailsActivity bankDetailsActivity, int kind) {
        this.kind = kind;
        this.activity = bankDetailsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                BankDetailsActivity.onEditClick(activity, view);
                break;
            default:
                BankDetailsActivity.onCancelClick(activity, view);
                break;
        }
    }
}
