/*
 * Drives one app start under Robolectric. It registers the Firebase init provider and builds the
 * splash screen. It then lets the main looper run ten seconds of posted work. If the splash
 * started another activity, it builds that activity from the started intent and idles three more
 * seconds. Finally it prints the last screen's class name and the text of each shown, non-blank
 * TextView in its view tree.
 */
package com.om999

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.provider.FirebaseInitProvider
import com.om999.ui.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The host's part of a start: opens the launcher screen, follows where it leads, prints what the screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.om999.firebaseinitprovider")
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // Takes the next intent the splash started, if there is one. Only this one hop is
        // followed, so a screen started by the second activity is not opened.
        shadowOf(screen).nextStartedActivity?.let { next ->
            val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            screen = Robolectric.buildActivity(type, next).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        }
        println("Screen: ${screen.javaClass.simpleName}")
        printTexts(screen.window.decorView)
    }

    /**
     * Depth-first: a view's own text comes before its children, and children are visited in index
     * order.
     */
    private fun printTexts(view: View) {
        if (view is TextView && view.isShown && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
