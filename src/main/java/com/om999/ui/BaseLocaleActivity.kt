/*
 * Makes each activity resolve resources in the saved language. Before the activity gets its
 * context, the code from LocaleHelper becomes the default Locale. It is also set as the locale of
 * a copied configuration, and the activity is attached to a context built from that copy. On
 * create a lifecycle observer is added.
 */
package com.om999.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import prefs.LocaleHelper
import java.util.Locale

/** Every screen's base: shows the screen in the language saved on the language screen. */
open class BaseLocaleActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        val locale = Locale(LocaleHelper.getSavedLanguage(newBase))
        Locale.setDefault(locale)
        val config = Configuration(newBase.resources.configuration)
        config.setLocale(locale)
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(LocaleCallback(this, 0))
    }
}
