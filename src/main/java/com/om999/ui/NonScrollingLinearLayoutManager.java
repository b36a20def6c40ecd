/*
 * LinearLayoutManager in its default vertical orientation that reports it cannot scroll
 * vertically, so the RecyclerView using it never scrolls its rows itself.
 */
package com.om999.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class NonScrollingLinearLayoutManager extends LinearLayoutManager {
    public NonScrollingLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
