/*
 * Lifecycle observer that stores an activity and a kind code but overrides none of the interface's
 * default methods.
 */
package com.om999.ui;

public final class LocaleCallback implements androidx.lifecycle.DefaultLifecycleObserver {
    public final int kind;
    public final BaseLocaleActivity activity;

    public LocaleCallback(BaseLocaleActivity baseLocaleActivity, int kind) {
        this.kind = kind;
        this.activity = baseLocaleActivity;
    }

}
