package com.om999.ui;

/**
 * Kind 0 runs the load-finished handler. Any other kind runs the load-timeout handler.
 */
public final class BasePageRunnable implements Runnable {
    public final int kind;
    final BasePageActivity activity;

    public BasePageRunnable(BasePageActivity basePageActivity, int kind) {
        this.kind = kind;
        this.activity = basePageActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        BasePageActivity activity = this.activity;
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
