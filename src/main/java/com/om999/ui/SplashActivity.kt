/*
 * Plays the logo and title animations and posts a delayed callback on the logo view.
 * onAnimationsFinished then picks the next screen: language selection until a language has been
 * explicitly chosen, then home when logged in, else login. It finishes the splash afterwards.
 */
package com.om999.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import com.om999.R
import com.om999.util.PrefManager

/** Launcher: plays the logo and title animations, then opens the language, home or login screen. */
class SplashActivity : BaseLocaleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        startAnimations()
    }

    private fun startAnimations() {
        val logo = findViewById<View>(R.id.ivSplashLogo)
        logo.startAnimation(AnimationUtils.loadAnimation(this, R.anim.splash_logo_in))
        findViewById<View>(R.id.tvSplashTitle).startAnimation(AnimationUtils.loadAnimation(this, R.anim.splash_text_in))
        // The delay is counted from when the animations start, not from when they end.
        logo.postDelayed(ActivityRunnable(this, 3), SPLASH_MS)
    }

    companion object {
        private const val SPLASH_MS = 1800L

        @JvmStatic
        fun onAnimationsFinished(activity: SplashActivity) {
            val langChosen = activity.getSharedPreferences("lang_prefs", MODE_PRIVATE)
                .getBoolean("language_explicitly_chosen", false)
            // The language check comes first, so a logged-in user who never chose a language still
            // lands on language selection.
            val next = when {
                !langChosen -> LanguageSelectActivity::class.java
                PrefManager(activity).prefs.getBoolean("is_logged_in", false) -> HomeActivity::class.java
                else -> LoginActivity::class.java
            }
            activity.startActivity(Intent(activity, next))
            // Finishing here keeps Back from returning to the splash.
            activity.finish()
        }
    }
}
