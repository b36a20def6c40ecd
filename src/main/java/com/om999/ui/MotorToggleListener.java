package com.om999.ui;

import android.view.View;

/**
 * Session toggle listener for MotorActivity: kind 0 selects the open-session handler and any other
 * kind the close-session handler, each given the stored activity and view.
 */
public final class MotorToggleListener implements View.OnClickListener {
    public final int kind;
    public final MotorActivity activity;

    public MotorToggleListener(MotorActivity motorActivity, int kind) {
        this.kind = kind;
        this.activity = motorActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                MotorActivity.onOpenSessionClick(activity, view);
                break;
            default:
                MotorActivity.onCloseSessionClick(activity, view);
                break;
        }
    }
}
