/*
 * Click listener whose three untyped slots are cast per kind. Kind 0 passes a MarketState, a
 * HomeActivity and a Game to the home game-card handler. Any other kind passes two EditTexts and a
 * WithdrawFundsActivity to the withdraw submit handler. The middle slot is typed KeyEvent.Callback
 * because Activity and EditText both implement that interface.
 */
package com.om999.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.om999.network.Game;

public final class MixedClickListener implements View.OnClickListener {
    public final int kind;
    public final Object first;          // MarketState / EditText
    public final KeyEvent.Callback callback;  // HomeActivity / EditText
    public final Object second;         // Game / WithdrawFundsActivity

    public MixedClickListener(Object first, KeyEvent.Callback callback, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.callback = callback;
        this.second = second;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                HomeActivity.GamesAdapter.GameViewHolder.onGameCardClick((MarketState) first, (HomeActivity) callback, (Game) second, view);
                break;
            default:
                WithdrawFundsActivity.onSubmitWithdrawClick((EditText) first, (EditText) callback, (WithdrawFundsActivity) second, view);
                break;
        }
    }
}
