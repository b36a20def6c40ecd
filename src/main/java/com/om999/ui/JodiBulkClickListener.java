/*
 * Click listener for JodiBulkActivity's bid buttons: kind 0 forwards to the add-bids handler and
 * any other kind to the clear-bids handler, passing the stored activity and the clicked view.
 */
package com.om999.ui;

import android.view.View;

public final class JodiBulkClickListener implements View.OnClickListener {
    public final int kind;
    public final JodiBulkActivity activity;

    public JodiBulkClickListener(JodiBulkActivity jodiBulkActivity, int kind) {
        this.kind = kind;
        this.activity = jodiBulkActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                JodiBulkActivity.onAddBidsClick(activity, view);
                break;
            default:
                JodiBulkActivity.onClearBidsClick(activity, view);
                break;
        }
    }
}
