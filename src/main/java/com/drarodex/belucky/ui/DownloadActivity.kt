/*
 * Lets the user save a bundled zip asset to a location they pick, but only after going through a
 * rewarded ad. Tapping the go button checks the ad state. A loaded ad opens a confirmation dialog,
 * and earning the reward opens the system create-document picker. If the ad is still loading, the
 * screen waits three seconds and then shows the dialog or, failing that, opens the picker
 * directly. The picker's URI is kept in fileUri, the asset is copied into it, and on success a
 * notification is posted and isDownloaded switches the button to the rating screen.
 */
package com.drarodex.belucky.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.lifecycle.lifecycleScope
import com.drarodex.belucky.R
import com.drarodex.belucky.ads.AdsProvider
import com.drarodex.belucky.databinding.ActivityDownloadBinding
import com.google.android.gms.ads.OnUserEarnedRewardListener
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DownloadActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDownloadBinding
    private lateinit var dialog: AlertDialog

    /**
     * Null until the picker returns a document; while null, beginDownload and deleteCreatedFile do
     * nothing.
     */
    private var fileUri: Uri? = null
    /**
     * Set only after a successful copy. It is not written to the saved state, so it starts false
     * again after recreation.
     */
    private var isDownloaded = false

    /**
     * The picker opens only from this reward callback, so closing the ad without earning the
     * reward leaves the flow where it was.
     */
    private val onUserEarnedRewardListener = OnUserEarnedRewardListener {
        Log.d("ADS_REWARDED", "User earned the reward.")
        createFile()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDownloadBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.back.setOnClickListener {
            super.onBackPressed()
        }

        binding.about.setOnClickListener {
            startActivity(Intent(this, AboutModActivity::class.java))
        }

        binding.policy.setOnClickListener {
            startActivity(Intent(this, PolicyActivity::class.java))
        }

        // The same button has two roles: it starts the download before a successful copy and opens
        // the rating screen after one.
        binding.go.setOnClickListener {
            if (isDownloaded) {
                startActivity(Intent(this, RateAppActivity::class.java))
            } else {
                prepareDownloading()
            }
        }

        initAds()
        initDialog()

        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable(KEY_FILE_URI)
        }
    }

    override fun onDestroy() {
        // dialog is lateinit and assigned in onCreate by initDialog, so this depends on onCreate
        // having reached that call.
        dialog.dismiss()
        super.onDestroy()
    }

    override fun onSaveInstanceState(out: Bundle) {
        super.onSaveInstanceState(out)
        out.putParcelable(KEY_FILE_URI, fileUri)
    }

    private fun initAds() {
        AdsProvider.initNative(
            activity = this,
            adUnitId = null,
            onNativeAdInitialized = { if (isDestroyed) it.destroy() },
            container = binding.nativeTemplate
        )

        AdsProvider.initRewarded(context = this)
    }

    private fun initDialog() {
        // The dialog cannot be dismissed by back or an outside tap. If the ad is not loaded and
        // there is no network error, the positive button skips the ad and opens the picker. If
        // there is a network error, the tap only closes the dialog.
        dialog = AlertDialog.Builder(this)
            .setMessage(R.string.rewarded_dialog_message)
            .setNegativeButton(R.string.rewarded_dialog_neg_button,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                })
            .setPositiveButton(R.string.rewarded_dialog_pos_button,
                DialogInterface.OnClickListener { _, _ ->
                    if (AdsProvider.isRewardedLoaded()) {
                        AdsProvider.showRewarded(this, onUserEarnedRewardListener)
                    } else if (!AdsProvider.isRewardedNetworkError()) {
                        createFile()
                    }
                })
            .setCancelable(false)
            .create()
    }

    private fun prepareDownloading() {
        showAdBeforeDownloading()
    }

    /**
     * There are three outcomes: a loaded ad shows the dialog, a network error shows a toast and
     * retries the load, and any other state waits for the load.
     */
    private fun showAdBeforeDownloading() {
        if (AdsProvider.isRewardedLoaded()) {
            dialog.show()
        } else if (AdsProvider.isRewardedNetworkError()) {
            Toast.makeText(this, getString(R.string.toast_internet_error), Toast.LENGTH_SHORT).show()
            AdsProvider.loadRewarded(this)
        } else {
            showLoadingLayout()
            AdsProvider.loadRewarded(this@DownloadActivity)

            // This runs in lifecycleScope, so it is cancelled if the activity is destroyed during
            // the fixed 3000 ms wait. If the ad loads within that time, the dialog appears. If it
            // is still loading without an error, the picker opens directly. If an error occurred,
            // the overlay just hides.
            lifecycleScope.launch(Dispatchers.Main) {
                delay(3000)
                hideLoadingLayout()

                if (AdsProvider.isRewardedLoaded()) {
                    dialog.show()
                } else if (!AdsProvider.isRewardedNetworkError()) {
                    createFile()
                }
            }
        }
    }

    private fun createFile() {
        // The suggested title is the asset's own name. The chosen document comes back through
        // onActivityResult with the CREATE_FILE request code.
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/zip"
            putExtra(Intent.EXTRA_TITLE, modFileName)
        }
        startActivityForResult(intent, CREATE_FILE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)

        // A cancelled picker or another request code is only logged. A result without a data URI
        // is ignored.
        if (requestCode == CREATE_FILE && resultCode == Activity.RESULT_OK) {
            resultData?.data?.also { uri ->
                Log.d(TAG, "onActivityResult: $uri")
                fileUri = uri
                beginDownload()
            }
        } else {
            Log.d(TAG, "onActivityResult: " +
                    "\nrequestCode: $requestCode" +
                    " \nresultCode: $resultCode" +
                    " \nresultData: $resultData")
        }
    }

    private fun beginDownload() {
        fileUri?.let { uri ->
            showLoadingLayout()

            try {
                // copy from assets to created file
                assets.open(modFileName).use { inputStream ->
                    contentResolver.openOutputStream(uri, "wa")!!.use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }

                showNotification()
                hideLoadingLayout()
                // isDownloaded is set only after the notification is posted and the overlay is
                // hidden, so a failed copy never reaches this step.
                refreshDownloadedState()

            } catch (e: IOException) {
                Log.e(TAG, "Failed to copy asset file: $fileUri", e)
                Toast.makeText(
                    this@DownloadActivity,
                    R.string.toast_download_failed,
                    Toast.LENGTH_SHORT
                ).show()
                hideLoadingLayout()
                // The picker has already created the document, so after a failed copy it is
                // deleted rather than left behind.
                deleteCreatedFile()
            }
        }
    }

    private fun showNotification() {
        Toast.makeText(this, getString(R.string.toast_downloaded_text), Toast.LENGTH_SHORT).show()

        val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist from API 26 on. Registering the same ID again on later
        // downloads keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH
                )
            )
        }

        // Tapping the notification opens the system downloads list.
        val intent = PendingIntent.getActivity(
            this,
            0,
            Intent(DownloadManager.ACTION_VIEW_DOWNLOADS),
            0
        )

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(getString(R.string.notif_title))
            .setContentText(getString(R.string.notif_body))
            .setContentIntent(intent)
            .build()

        // A fixed ID means a repeated download replaces the earlier notification instead of adding
        // another one.
        notificationManager.notify(NOTIFY_ID, notification)
    }

    private fun deleteCreatedFile() {
        fileUri?.let {
            DocumentsContract.deleteDocument(contentResolver, it)
        }
    }

    private fun showLoadingLayout() {
        binding.loadingLayout.visibility = View.VISIBLE
        // Disabling the main layout while the overlay is visible keeps it from reacting to taps
        // during loading.
        binding.mainLayout.isEnabled = false
    }

    private fun hideLoadingLayout() {
        binding.loadingLayout.visibility = View.GONE
        binding.mainLayout.isEnabled = true
    }

    private fun refreshDownloadedState() {
        isDownloaded = true
        runOnUiThread {
            binding.go.text = getString(R.string.rate_app)
        }
    }

    companion object {
        const val TAG = "TAG_DOWNLOAD_MOD"
        const val CREATE_FILE = 1111
        private const val CHANNEL_ID = "notifications"
        private const val NOTIFY_ID = 1001
        private const val KEY_FILE_URI = "key_file_uri"
    }
    private val modFileName = "squid_game_skinpack.zip"
}
