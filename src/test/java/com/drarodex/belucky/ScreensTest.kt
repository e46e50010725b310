/*
 * Every screen is started through one helper that builds the activity class named in an intent and
 * idles the looper so that native loads and dialogs settle, and every result is read from the
 * shadow's next started activity. adScreens lists the seven screens that have a native template;
 * policy and about are added only where just the back button is checked. The store check runs rate
 * twice: first with Robolectric's default, which accepts any started activity, then with activity
 * checking on and only a browser entry for the web listing, so the store link cannot resolve and
 * the web link is expected.
 */
package com.drarodex.belucky

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.widget.TextView
import com.drarodex.belucky.ui.AboutModActivity
import com.drarodex.belucky.ui.DownloadActivity
import com.drarodex.belucky.ui.MainActivity
import com.drarodex.belucky.ui.PolicyActivity
import com.drarodex.belucky.ui.RateAppActivity
import com.drarodex.belucky.ui.Step1Activity
import com.drarodex.belucky.ui.Step2Activity
import com.drarodex.belucky.ui.Step3Activity
import com.drarodex.belucky.ui.Step4Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Moves between the screens and out to the store, as a user taps through them. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each of these screens has back, go and native_template.
     */
    private val adScreens = listOf(MainActivity::class.java, Step1Activity::class.java, Step2Activity::class.java,
        Step3Activity::class.java, Step4Activity::class.java, DownloadActivity::class.java, RateAppActivity::class.java)

    @Test
    fun backClosesEveryScreen() {
        for (screen in adScreens + PolicyActivity::class.java + AboutModActivity::class.java) {
            val activity = start(screen)
            activity.findViewById<TextView>(R.id.back)!!.performClick()
            // simpleName names the failing screen in the assertion message.
            assertTrue(screen.simpleName, activity.isFinishing)
        }
    }

    @Test
    fun everyAdScreenShowsItsNativeAd() {
        for (screen in adScreens) {
            // The native ads loaded here carry the headline "Test ad", which the template shows as
            // its text; start's idle lets the load answer first.
            assertEquals(screen.simpleName, "Test ad", text(start(screen), R.id.native_template))
        }
    }

    @Test
    fun policyOpensItsTextAndBackClosesIt() {
        // Policy is started from the very intent that step 3 fired, so its extras and component
        // are exactly the ones the click produced.
        val policy = start(opened(start(Step3Activity::class.java), R.id.policy))
        assertEquals(app.getString(R.string.policy_text), text(policy, R.id.text))
        policy.findViewById<TextView>(R.id.back)!!.performClick()
        assertTrue(policy.isFinishing)
    }

    @Test
    fun aboutOpensTheModText() {
        // Both main and download must open AboutModActivity with the about text.
        for (screen in listOf(MainActivity::class.java, DownloadActivity::class.java)) {
            val about = start(opened(start(screen), R.id.about))
            assertEquals(AboutModActivity::class.java, about.javaClass)
            assertEquals(app.getString(R.string.about_text), text(about, R.id.text))
        }
    }

    @Test
    fun step1GoOpensStep2() {
        assertEquals(Step2Activity::class.java.name, opened(start(Step1Activity::class.java), R.id.go).component!!.className)
    }

    @Test
    fun step3GoOpensStep4() {
        assertEquals(Step4Activity::class.java.name, opened(start(Step3Activity::class.java), R.id.go).component!!.className)
    }

    @Test
    fun step2AsksForARatingOnOpening() {
        val step2 = start(Step2Activity::class.java)
        // getLatestDialog finds any Dialog, and the cast to the AppCompat AlertDialog gives access
        // to getButton.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(dialog.isShowing)
        assertOpensTheStoreListing(step2) { dialog.getButton(Dialog.BUTTON_POSITIVE).performClick() }
    }

    @Test
    fun rateAppGoOpensTheStoreListing() {
        val rateApp = start(RateAppActivity::class.java)
        assertOpensTheStoreListing(rateApp) { rateApp.findViewById<TextView>(R.id.go)!!.performClick() }
    }

    /** The store app's link first; with no store app, the web page of the same listing. */
    private fun assertOpensTheStoreListing(activity: Activity, rate: () -> Unit) {
        rate()
        ShadowLooper.idleMainLooper()
        // With no activity check, the first start is recorded as it is, so the store app's link
        // must come first.
        assertEquals("market://details?id=com.drarodex.belucky", shadowOf(activity).nextStartedActivity.dataString)

        val web = "https://play.google.com/store/apps/details?id=com.drarodex.belucky"
        // From here on, starting an intent that no activity resolves throws
        // ActivityNotFoundException.
        shadowOf(app).checkActivities(true)
        // Only the web listing resolves, to a made-up browser entry.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        rate()
        ShadowLooper.idleMainLooper()
        assertEquals(web, shadowOf(activity).nextStartedActivity.dataString)
    }

    private fun start(screen: Class<out Activity>) = start(Intent(app, screen))

    private fun start(intent: Intent): Activity {
        // Builds whichever activity the intent names, so an intent caught from a click can be
        // started exactly as it was fired.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun opened(activity: Activity, button: Int): Intent {
        activity.findViewById<TextView>(button)!!.performClick()
        // Gives null when the click started nothing, which the callers' !! or component access
        // turns into a test failure.
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * The view's text, as a String so that it compares equal to getString.
     */
    private fun text(activity: Activity, view: Int) = activity.findViewById<TextView>(view)!!.text.toString()
}
