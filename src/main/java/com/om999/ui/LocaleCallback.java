package com.om999.ui;

/**
 * Keeps an activity and a kind only. No methods are declared in this class.
 */
public final class LocaleCallback implements u3.g_2.b_2 {
    public final int kind;
    public final BaseLocaleActivity activity;

    public LocaleCallback(BaseLocaleActivity baseLocaleActivity, int kind) {
        this.kind = kind;
        this.activity = baseLocaleActivity;
    }

}
