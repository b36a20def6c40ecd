/*
 * Runnable for AddFundsActivity: kind 0 runs the enter animation and every other kind runs the
 * highlight animation, each given the stored activity.
 */
package com.om999.ui;

public final class AddFundsRunnable implements Runnable {
    public final int kind;
    public final AddFundsActivity activity;

    public AddFundsRunnable(AddFundsActivity addFundsActivity, int kind) {
        this.kind = kind;
        this.activity = addFundsActivity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AddFundsActivity.runEnterAnimation(activity);
                break;
            default:
                AddFundsActivity.runHighlightAnimation(activity);
                break;
        }
    }
}
