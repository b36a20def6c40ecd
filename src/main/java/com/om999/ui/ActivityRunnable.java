/*
 * Runnable that sends its work to one of five activity callbacks, chosen by the kind code given at
 * construction. The stored activity is cast to the class that kind expects, so a kind paired with
 * the wrong activity makes run throw ClassCastException.
 */
package com.om999.ui;

public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final BaseLocaleActivity activity;

    public ActivityRunnable(BaseLocaleActivity baseLocaleActivity, int kind) {
        this.kind = kind;
        this.activity = baseLocaleActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kinds 0 to 3 each have their own case; any other value, negatives included, goes to the
        // withdraw-funds notifications callback.
        switch (kind) {
            case 0:
                ChangePasswordActivity.finishActivity((ChangePasswordActivity) activity);
                break;
            case 1:
                GamePlayActivity.refreshBalance((GamePlayActivity) activity);
                break;
            case 2:
                HomeActivity.refreshMarkets((HomeActivity) activity);
                break;
            case 3:
                SplashActivity.onAnimationsFinished((SplashActivity) activity);
                break;
            default:
                WithdrawFundsActivity.runAddNewNotifications((WithdrawFundsActivity) activity);
                break;
        }
    }
}
