/*
 * Click listener that carries a row position and an untyped target. Kind 0 treats the target as an
 * EditText and gives it to AddFundsActivity's quick-amount handler. Any other kind treats it as
 * the full-sangam bids adapter and removes the bid at that position.
 */
package com.om999.ui;

import android.view.View;
import android.widget.EditText;

public final class BidClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int position;

    /**
     * Kind sits between position and target in this argument list, so callers must keep that
     * order.
     */
    public BidClickListener(int position, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                AddFundsActivity.onQuickAmountClick((EditText) target, position, view);
                break;
            default:
                FullSangamActivity.FullSangamBidsAdapter.onRemoveBidClick((FullSangamActivity.FullSangamBidsAdapter) target, position, view);
                break;
        }
    }
}
