/*
 * Runs the ad flows under Robolectric. The ad loads used here answer on the main looper according
 * to the shadow ConnectivityManager's active network, and full-screen ads appear as alert dialogs.
 * That is why every test idles the main looper after starting a screen or clicking, and reads the
 * shown ad from ShadowAlertDialog. The tests cover main's interstitial, step 4's offline wait, the
 * rewarded question and the picker on download, the saved file and its notification, a failed copy
 * and a cancelled picker.
 */
package com.drarodex.belucky

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.drarodex.belucky.ads.AdsProvider
import com.drarodex.belucky.ui.DownloadActivity
import com.drarodex.belucky.ui.MainActivity
import com.drarodex.belucky.ui.RateAppActivity
import com.drarodex.belucky.ui.Step1Activity
import com.drarodex.belucky.ui.Step4Activity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The interstitial between screens, and the rewarded ad in front of the skin pack's download. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {

    private val app = RuntimeEnvironment.getApplication()

    /** AdsProvider is an object, so it still holds the ads that an earlier test loaded. */
    @Before
    fun dropHeldAds() {
        // Kotlin keeps an object's properties in static fields of its class, so set takes a null
        // receiver; renaming either property breaks every test here with NoSuchFieldException.
        for (field in listOf("interstitialAd", "rewardedAd")) {
            AdsProvider::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
    }

    @Test
    fun mainGoShowsTheInterstitialAndOpensStep1() {
        // The interstitial is expected to be loaded by the time main has started, because start
        // idles the looper so that the load can answer.
        val main = start(MainActivity::class.java)
        assertTrue(AdsProvider.isInterstitialLoaded())
        click(main, R.id.go)

        // A single click both starts step 1 and shows the interstitial dialog, and the slot is
        // then empty because showInterstitial clears it.
        assertEquals(Step1Activity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertFalse(AdsProvider.isInterstitialLoaded())
    }

    @Test
    fun step4GoWithoutNetworkOpensDownloadAfterItsWait() {
        // No interstitial is held after dropHeldAds, and offline no load can succeed, so the step
        // 4 click can show no ad.
        disconnect()
        val step4 = start(Step4Activity::class.java)
        click(step4, R.id.go)
        // Right after the tap, the loading layout is up and no screen has been started yet.
        assertEquals(View.VISIBLE, step4.findViewById<View>(R.id.loading_layout)!!.visibility)
        assertNull(shadowOf(step4).nextStartedActivity)

        // Idling for three seconds runs tasks posted up to that far ahead, which covers the
        // screen's wait.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(DownloadActivity::class.java.name, shadowOf(step4).nextStartedActivity.component!!.className)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(View.GONE, step4.findViewById<View>(R.id.loading_layout)!!.visibility)
    }

    @Test
    fun downloadAsksFirstAndOpensThePickerOnlyAfterTheReward() {
        val download = start(DownloadActivity::class.java)
        click(download, R.id.go)
        val question = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.rewarded_dialog_message), shadowOf(question).message)
        // The positive button (Watch) on its own must start nothing.
        question.getButton(Dialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(download).nextStartedActivity)

        // Closing the dialog shown after Watch, which is the rewarded ad, is what opens the
        // picker.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        ShadowLooper.idleMainLooper()
        val picker = shadowOf(download).nextStartedActivityForResult.intent
        // The picker is expected to ask to create a zip document, with the skin pack's name as the
        // suggested title.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.action)
        assertEquals("application/zip", picker.type)
        assertEquals("squid_game_skinpack.zip", picker.getStringExtra(Intent.EXTRA_TITLE))
    }

    @Test
    fun downloadWithoutNetworkShowsTheInternetError() {
        disconnect()
        val download = start(DownloadActivity::class.java)
        click(download, R.id.go)
        // Offline the rewarded load fails with the network error, so after the wait the user gets
        // the internet-error toast, with no question dialog and no new screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)

        assertEquals(app.getString(R.string.toast_internet_error), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertNull(shadowOf(download).nextStartedActivity)
    }

    @Test
    fun downloadSavesTheSkinPackThenGoRatesTheApp() {
        val download = start(DownloadActivity::class.java)
        val document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Askins.zip")
        val saved = ByteArrayOutputStream()
        // The shadow resolver hands this stream to whatever opens the document for writing, so the
        // saved bytes can be read back.
        shadowOf(app.contentResolver).registerOutputStream(document, saved)
        // Feeds the picker's answer back as if the user had chosen the document.
        shadowOf(download).receiveResult(openPicker(download), Activity.RESULT_OK, Intent().setData(document))

        // The asset is read through a path relative to the working directory, so this assertion
        // needs the tests to run from the module folder.
        assertArrayEquals(File("src/main/assets/squid_game_skinpack.zip").readBytes(), saved.toByteArray())
        assertEquals(app.getString(R.string.toast_downloaded_text), ShadowToast.getTextOfLatestToast())
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1001)
        assertEquals("notifications", notification.channelId)
        assertEquals(app.getString(R.string.notif_title), shadowOf(notification).contentTitle)
        // After a successful save, go turns into rate app, and its next tap opens the rating
        // screen.
        assertEquals(app.getString(R.string.rate_app), download.findViewById<TextView>(R.id.go)!!.text)

        click(download, R.id.go)
        assertEquals(RateAppActivity::class.java.name, shadowOf(download).nextStartedActivity.component!!.className)
    }

    @Test
    fun failedCopySaysSoAndFreesTheScreen() {
        val download = start(DownloadActivity::class.java)
        val document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Askins.zip")
        shadowOf(app.contentResolver).registerOutputStream(document, object : OutputStream() {
            // Every write throws, as a full disk would.
            override fun write(b: Int) = throw IOException("No space left on device")
        })
        // The documents provider that the picker used; it records the deleteDocument call.
        val calls = mutableListOf<String>()
        // Registered under the document's authority, so deleting the document through
        // DocumentsContract reaches this provider's call method.
        ShadowContentResolver.registerProviderInternal(document.authority, object : ContentProvider() {
            // call records the method name and returns null; the other overrides exist only
            // because ContentProvider requires them.
            override fun call(method: String, arg: String?, extras: Bundle?): Bundle? = null.also { calls += method }
            override fun onCreate() = true
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
        }.apply { attachInfo(app, ProviderInfo().also { it.authority = document.authority }) })
        shadowOf(download).receiveResult(openPicker(download), Activity.RESULT_OK, Intent().setData(document))

        // A failed copy must toast, hide the loading layout, leave go as download, and delete the
        // partly written document once.
        assertEquals(app.getString(R.string.toast_download_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, download.findViewById<View>(R.id.loading_layout)!!.visibility)
        assertEquals(app.getString(R.string.download), download.findViewById<TextView>(R.id.go)!!.text)
        assertEquals(listOf("android:deleteDocument"), calls)
    }

    @Test
    fun cancelledPickerWritesNothingAndGoStillDownloads() {
        val download = start(DownloadActivity::class.java)
        // A cancelled picker returns no data.
        shadowOf(download).receiveResult(openPicker(download), Activity.RESULT_CANCELED, null)

        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        assertEquals(app.getString(R.string.download), download.findViewById<TextView>(R.id.go)!!.text)
        click(download, R.id.go)
        // The earlier rewarded ad was used up, so the question comes back only after the wait.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(app.getString(R.string.rewarded_dialog_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    /** Go, the rewarded dialog's Watch, and the watched ad closed: the picker opens. */
    private fun openPicker(download: Activity): Intent {
        click(download, R.id.go)
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        ShadowLooper.idleMainLooper()
        return shadowOf(download).nextStartedActivityForResult.intent
    }

    /**
     * With no active network info, every ad load here fails with the network error code.
     */
    private fun disconnect() =
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    private fun start(screen: Class<out Activity>): Activity {
        // setup takes the activity through create, start, resume and visible, and the idle then
        // delivers the ad loads posted during those steps.
        val activity = Robolectric.buildActivity(screen).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun click(activity: Activity, button: Int) {
        activity.findViewById<View>(button)!!.performClick()
        // Idling after the click lets anything it posted, such as loads, dialogs or delays, run
        // before the caller asserts.
        ShadowLooper.idleMainLooper()
    }
}
