/*
 * One click listener class reused across many screens: the kind code set at construction picks
 * which static handler runs, and target is cast to the class that handler expects. Most kinds
 * route back-button clicks. The others close a home dialog, trigger a login action, open starline
 * notifications or open the withdraw-funds card.
 */
package com.om999.ui;

import android.app.Dialog;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0 to 11 each map to one handler. Any other value goes to WinningActivity's back
        // handler, so a wrong kind either lands there silently or fails the cast.
        switch (kind) {
            case 0:
                BasePageActivity.onBackClick((BasePageActivity) target, view);
                break;
            case 1:
                FullSangamActivity.onBackClick((FullSangamActivity) target, view);
                break;
            case 2:
                // Kind 2 is the one case whose target is a Dialog rather than an activity.
                HomeActivity.onDialogCloseClick((Dialog) target, view);
                break;
            case 3:
                JodiActivity.onBackClick((JodiActivity) target, view);
                break;
            case 4:
                JodiBulkActivity.onBackClick((JodiBulkActivity) target, view);
                break;
            case 5:
                LoginActivity.onActionClick((LoginActivity) target, view);
                break;
            case 6:
                MainGaliDisawarActivity.onBackClick((MainGaliDisawarActivity) target, view);
                break;
            case 7:
                MotorActivity.onBackClick((MotorActivity) target, view);
                break;
            case 8:
                PassbookActivity.onBackClick((PassbookActivity) target, view);
                break;
            case 9:
                SingleDigitActivity.onBackClick((SingleDigitActivity) target, view);
                break;
            case 10:
                StarlineActivity.onNotificationsClicked((StarlineActivity) target, view);
                break;
            case 11:
                WalletActivity.onWithdrawFundsCardClick((WalletActivity) target, view);
                break;
            default:
                WinningActivity.onBackClick((WinningActivity) target, view);
                break;
        }
    }
}
