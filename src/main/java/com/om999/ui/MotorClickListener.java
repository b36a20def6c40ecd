package com.om999.ui;

import android.view.View;

/**
 * Click listener for MotorActivity's bid buttons: kind 0 forwards to the add-bid handler and any
 * other kind to the clear-bids handler, passing the stored activity and the clicked view.
 */
public final class MotorClickListener implements View.OnClickListener {
    public final int kind;
    public final MotorActivity activity;

    public MotorClickListener(MotorActivity motorActivity, int kind) {
        this.kind = kind;
        this.activity = motorActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                MotorActivity.onAddBidClick(activity, view);
                break;
            default:
                MotorActivity.onClearBidsClick(activity, view);
                break;
        }
    }
}
