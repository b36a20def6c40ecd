/*
 * Runnable for BasePageActivity loading: kind 0 calls the load-finished handler and every other
 * kind calls the load-timeout handler, both with the stored activity.
 */
package com.om999.ui;

public final class BasePageRunnable implements Runnable {
    public final int kind;
    final BasePageActivity activity;

    public BasePageRunnable(BasePageActivity basePageActivity, int kind) {
        this.kind = kind;
        this.activity = basePageActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                BasePageActivity.onLoadFinished(activity);
                break;
            default:
                BasePageActivity.onLoadTimeout(activity);
                break;
        }
    }
}
