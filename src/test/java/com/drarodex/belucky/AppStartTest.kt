/*
 * Launches the activity that the manifest's launch intent names, not SplashActivity directly, so a
 * change of launcher entry is caught. After three seconds of idling, the splash is expected to
 * have filled its progress ring and to be showing the app-open ad that App.onCreate loaded, as a
 * dialog. Closing that dialog must start MainActivity and finish the splash. Offline the app-open
 * load fails, so no dialog appears and the splash still moves on. Backing out early must leave
 * nothing to fire.
 */
package com.drarodex.belucky

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import com.drarodex.belucky.ui.MainActivity
import com.drarodex.belucky.ui.SplashActivity
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

/** Starts the app as its launcher does; the README's start command runs the first test. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun splashShowsTheAppOpenAdThenOpensMainActivity() {
        val splash = startLauncherActivity()
        // Three seconds covers the splash's timer, after which the ring is expected to read 100.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(100f, splash.findViewById<CircularProgressBar>(R.id.cp)!!.progress)

        // The latest alert dialog is the app-open ad's, since full-screen ads appear as dialogs
        // here.
        val appOpenAd = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(appOpenAd.isShowing)
        assertNull(shadowOf(splash).nextStartedActivity)
        // These prints show the reached steps in the test output of the README's command.
        println("Splash: progress ring full, app-open ad showing")

        appOpenAd.dismiss()
        ShadowLooper.idleMainLooper()
        val next = shadowOf(splash).nextStartedActivity.component!!.className
        assertEquals(MainActivity::class.java.name, next)
        assertTrue(splash.isFinishing)
        println("Reached $next")
    }

    @Test
    fun splashWithoutNetworkOpensMainActivityWithoutTheAd() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val splash = startLauncherActivity()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)

        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun backOnTheSplashStopsItsTimer() {
        // Not visible(): idling then plays the progress animation, whose frames run the 3 s.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().start().resume()
        // Back and a full teardown both happen before the three seconds are up, so afterwards
        // nothing may show or start.
        splash.get().onBackPressed()
        splash.pause().stop().destroy()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)

        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }

    @Suppress("UNCHECKED_CAST")
    private fun startLauncherActivity(): Activity {
        // Resolves the launcher entry from the manifest that Robolectric loads; the !! fails the
        // test when there is none.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        // The launch intent is passed along, so the activity sees the same intent it would get
        // from the launcher.
        return Robolectric.buildActivity(launcher, intent).setup().get()
    }
}
