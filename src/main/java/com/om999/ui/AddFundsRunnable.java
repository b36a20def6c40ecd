package com.om999.ui;

/**
 * Kind 0 runs the enter animation. Any other kind runs the highlight animation.
 */
public final class AddFundsRunnable implements Runnable {
    public final int kind;
    public final AddFundsActivity activity;

    public AddFundsRunnable(AddFundsActivity addFundsActivity, int kind) {
        this.kind = kind;
        this.activity = addFundsActivity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        AddFundsActivity addFundsActivity = this.activity;
        switch (kind) {
            case 0:
                AddFundsActivity.runEnterAnimation(addFundsActivity);
                break;
            default:
                AddFundsActivity.runHighlightAnimation(addFundsActivity);
                break;
        }
    }
}
