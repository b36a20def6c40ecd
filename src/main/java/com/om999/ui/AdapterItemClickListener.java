/*
 * Click listener shared by several list adapters. It holds the adapter, the code of the row it was
 * bound to, and a kind code that picks which adapter's handler gets the click. The adapter is cast
 * per kind, so kind and adapter class must match or the cast fails.
 */
package com.om999.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class AdapterItemClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.Adapter adapter;
    public final String code;

    public AdapterItemClickListener(RecyclerView.Adapter adapter, String code, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.code = code;
    }

    @Override
    public final void onClick(View view) {
        // LanguageSelectActivity's LangAdapter builds this with kind 0. Any kind outside 0 to 2
        // reaches the single-pana chip handler.
        switch (kind) {
            case 0:
                LanguageSelectActivity.LangAdapter.onItemClick((LanguageSelectActivity.LangAdapter) adapter, code, view);
                break;
            case 1:
                DoublePanaBulkActivity.PanaChipAdapter.ChipViewHolder.onChipClick((DoublePanaBulkActivity.PanaChipAdapter) adapter, code, view);
                break;
            case 2:
                PannaActivity.PanaSuggestionAdapter.SuggestionViewHolder.onSuggestionClick((PannaActivity.PanaSuggestionAdapter) adapter, code, view);
                break;
            default:
                SinglePanaBulkActivity.PanaChipAdapter.ChipViewHolder.onChipClick((SinglePanaBulkActivity.PanaChipAdapter) adapter, code, view);
                break;
        }
    }
}
