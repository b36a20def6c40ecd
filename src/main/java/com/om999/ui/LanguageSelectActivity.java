/*
 * Lets the user pick the app language from a list, then moves on to the home or login screen.
 * onCreate reads the saved language, builds LangAdapter over LocaleHelper.languages and wires the
 * save button through ScreenClickListener kind 5. Tapping a row only moves the highlight, through
 * the adapter's callback. The choice is written to the "lang_prefs" shared preferences only on
 * save, and then the login flag decides the next screen. The same flag, read at start, swaps in
 * welcome texts for users who are not logged in.
 */
package com.om999.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.om999.R;

import java.util.List;

import prefs.LocaleHelper;
import com.om999.util.PrefManager;

public final class LanguageSelectActivity extends BaseLocaleActivity {

    /**
     * Its prefs field supplies the "is_logged_in" flag, which is read both at start and on save.
     */
    private PrefManager preferenceManager;
    /**
     * Language code currently highlighted. It starts as "en" and is replaced in onCreate by the
     * saved language before the adapter is built.
     */
    private String selected = "en";
    private LangAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_select);

        // Must exist before applyWelcomeOrReturningCopy, which reads the login flag through it.
        preferenceManager = new PrefManager(this);

        applyWelcomeOrReturningCopy();

        // Read before the adapter is created so the saved language shows as checked on the first
        // bind.
        selected = LocaleHelper.getSavedLanguage(this);

        RecyclerView rv = findViewById(R.id.langRecycler);
        rv.setLayoutManager(new LinearLayoutManager(this));

        // The lambda reads the adapter field that this statement assigns; it only runs on a row
        // tap, by which time the field is set.
        adapter = new LangAdapter(LocaleHelper.languages, selected, code -> {
            // Only moves the highlight; the choice is stored when the button is pressed
            selected = code;
            adapter.setSelected(code);
            // The callback is a Kotlin Function1, so it must return Unit.
            return kotlin.Unit.INSTANCE;
        });

        rv.setAdapter(adapter);

        // ScreenClickListener kind 5 calls onSaveClick, which leads to onSave.
        findViewById(R.id.btnSaveLanguage).setOnClickListener(new ScreenClickListener(this, 5));
    }

    // Shows the welcome texts while no user is logged in; otherwise the
    // layout's own texts stay as they are.
    private void applyWelcomeOrReturningCopy() {
        // A missing key reads as false, so a fresh install counts as not logged in and gets the
        // welcome texts.
        boolean loggedIn = preferenceManager.prefs.getBoolean("is_logged_in", false);
        if (loggedIn) {
            return;
        }
        TextView header = findViewById(R.id.tvLangHeaderTitle);
        TextView sub = findViewById(R.id.tvLangHeaderSubtitle);
        TextView btn = findViewById(R.id.btnSaveLanguage);
        header.setText(R.string.lang_welcome_title);
        sub.setText(R.string.lang_welcome_subtitle);
        btn.setText(R.string.lang_continue);
    }

    /**
     * Stores the highlighted code under "selected_lang" together with "language_explicitly_chosen"
     * = true. apply updates the in-memory preferences at once and writes to disk in the
     * background.
     */
    private void onSave() {
        // Persist the chosen language
        Context ctx = getApplicationContext();
        (ctx == null ? this : ctx).getSharedPreferences("lang_prefs", Context.MODE_PRIVATE).edit()
                .putString("selected_lang", selected).putBoolean("language_explicitly_chosen", true).apply();

        // Route based on login state.
        boolean loggedIn = preferenceManager.prefs.getBoolean("is_logged_in", false);
        Intent i;
        if (loggedIn) {
            // Already logged in, go straight to home
            i = new Intent(this, HomeActivity.class);
            // CLEAR_TASK only takes effect together with NEW_TASK. Together they clear the task,
            // so back from home cannot return to this screen or to anything opened before it.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            // Not logged in yet, go to login
            i = new Intent(this, LoginActivity.class);
        }
        startActivity(i);
        // Runs in both branches, so back from login also does not reopen language selection.
        finish();
    }

    /**
     * Static entry point called by ScreenClickListener; it reaches the private onSave through
     * handleSaveClick.
     */
    public static void onSaveClick(LanguageSelectActivity activity, View view) {
        handleSaveClick(activity, view);
    }

    private static void handleSaveClick(LanguageSelectActivity activity, View view) {
        activity.onSave();
    }

    /* ---------------- RecyclerView Adapter ---------------- */

    public static final class LangAdapter extends RecyclerView.Adapter<LangAdapter.VH> {

        /**
         * Each Triple is (language code, native name, subtitle), in the order onBindViewHolder
         * reads them.
         */
        private final List<kotlin.Triple<String, String, String>> items;
        /**
         * Receives the tapped row's code. The activity's callback records it and calls
         * setSelected.
         */
        private final kotlin.jvm.functions.Function1<? super String, kotlin.Unit> onClick;
        /**
         * Code of the row drawn as selected; each row's code is compared with it at bind time.
         */
        private String selectedCode;

        public LangAdapter(List<kotlin.Triple<String, String, String>> items, String initialSelected,
                kotlin.jvm.functions.Function1<? super String, kotlin.Unit> onClick) {
            this.items = items;
            this.onClick = onClick;
            this.selectedCode = initialSelected;
        }

        /**
         * Finds both row indexes before replacing selectedCode, then redraws only those two rows.
         * Moving from row 0 to row 2 notifies rows 0 and 2. A code not in the list gives -1 and is
         * skipped, and reselecting the same code notifies that row twice.
         */
        public final void setSelected(String code) {
            int old = indexOfCode(selectedCode);
            int newRow = indexOfCode(code);
            selectedCode = code;
            if (old >= 0) notifyItemChanged(old);
            if (newRow >= 0) notifyItemChanged(newRow);
        }

        /**
         * Linear search by code that returns -1 when no row matches. Objects.equals also lets a
         * null code match a null first element.
         */
        private int indexOfCode(String code) {
            for (int i = 0; i < items.size(); i++) {
                if (java.util.Objects.equals(items.get(i).getFirst(), code)) return i;
            }
            return -1;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language_row, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            kotlin.Triple<String, String, String> item = items.get(position);
            String code = item.getFirst();
            String nativeName = item.getSecond();
            String subtitle = item.getThird();

            holder.getTvNative().setText(nativeName);
            holder.getTvSubtitle().setText(subtitle);

            // Null-tolerant comparison. The row's selected state and the check icon's visibility
            // both follow this flag.
            boolean isSelected = java.util.Objects.equals(code, selectedCode);
            holder.itemView.setSelected(isSelected);

            // Show/hide check icon
            holder.getIvCheck().setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

            // A fresh listener carrying this row's code is set on every bind. Kind 0 routes the
            // click back to onItemClick.
            holder.itemView.setOnClickListener(new AdapterItemClickListener(this, code, 0));
        }

        /**
         * Static entry point from AdapterItemClickListener; through handleItemClick it invokes the
         * stored callback with the row's code.
         */
        public static void onItemClick(LangAdapter adapter, String code, View view) {
            handleItemClick(adapter, code, view);
        }

        private static void handleItemClick(LangAdapter adapter, String code, View view) {
            adapter.onClick.invoke(code);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Finds the three row views once when the holder is created, so binding does not search
         * the layout again.
         */
        public static final class VH extends RecyclerView.ViewHolder {
            private final TextView tvNative;
            private final TextView tvSubtitle;
            private final ImageView ivCheck;

            public VH(View root) {
                super(root);
                this.tvNative = root.findViewById(R.id.tvLangNative);
                this.tvSubtitle = root.findViewById(R.id.tvLangSubtitle);
                this.ivCheck = root.findViewById(R.id.ivLangCheck);
            }

            public final ImageView getIvCheck() {
                return this.ivCheck;
            }

            public final TextView getTvNative() {
                return this.tvNative;
            }

            public final TextView getTvSubtitle() {
                return this.tvSubtitle;
            }
        }
    }

}
