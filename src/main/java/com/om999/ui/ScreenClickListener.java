/*
 * Click listener for save, submit, filter and similar buttons across many screens. The kind code
 * set at construction selects one of sixteen static handlers, and target is cast to the class that
 * handler expects. LanguageSelectActivity uses kind 5 for its save button.
 */
package com.om999.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ScreenClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ScreenClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0 to 14 map one to one. Any other value falls to WithdrawFundsActivity's support
        // handler, so a mistyped kind either lands there or fails the cast with
        // ClassCastException.
        switch (kind) {
            case 0:
                // Kind 0 is the only case whose target is an AlertDialog instead of an activity.
                BankDetailsActivity.onDialogConfirmClick((AlertDialog) target, view);
                break;
            case 1:
                BankDetailsActivity.onSaveClick((BankDetailsActivity) target, view);
                break;
            case 2:
                FullSangamActivity.onSubmitClick((FullSangamActivity) target, view);
                break;
            case 3:
                JodiActivity.onSubmitClick((JodiActivity) target, view);
                break;
            case 4:
                JodiBulkActivity.onSubmitClick((JodiBulkActivity) target, view);
                break;
            case 5:
                LanguageSelectActivity.onSaveClick((LanguageSelectActivity) target, view);
                break;
            case 6:
                LoginActivity.onForgotPasswordClick((LoginActivity) target, view);
                break;
            case 7:
                MainGaliDisawarActivity.onSubmitClick((MainGaliDisawarActivity) target, view);
                break;
            case 8:
                PannaActivity.onSubmitClick((PannaActivity) target, view);
                break;
            case 9:
                PassbookActivity.onFilterClick((PassbookActivity) target, view);
                break;
            case 10:
                ProfileActivity.onEditProfileClick((ProfileActivity) target, view);
                break;
            case 11:
                SignupActivity.handleSignupClick((SignupActivity) target, view);
                break;
            case 12:
                SinglePanaBulkActivity.onSubmitClick((SinglePanaBulkActivity) target, view);
                break;
            case 13:
                StarlineActivity.onBackClicked((StarlineActivity) target, view);
                break;
            case 14:
                WinningActivity.onFilterClick((WinningActivity) target, view);
                break;
            default:
                WithdrawFundsActivity.onSupportClick((WithdrawFundsActivity) target, view);
                break;
        }
    }
}
