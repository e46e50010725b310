/*
 * Second step of the flow: it shows a rate-the-app dialog as soon as it is created and wires back,
 * about and policy buttons, plus a go button that leads to Step3Activity through an interstitial
 * ad. onCreate builds the dialog, then sets up interstitial and native ads through AdsProvider.
 * showNextScreen covers the screen with a loading layout, starts the next screen and shows the
 * interstitial if one is ready, and clears the overlay afterwards. The dialog is kept in a field
 * so onDestroy can dismiss it.
 */
package com.drarodex.belucky.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.drarodex.belucky.R
import com.drarodex.belucky.ads.AdsProvider
import com.drarodex.belucky.databinding.ActivityStep2Binding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Step2Activity : AppCompatActivity() {

    private lateinit var binding: ActivityStep2Binding
    /**
     * Holds the dialog shown by initRateAppDialog so onDestroy can dismiss it; stays null until
     * onCreate has run that method.
     */
    private var rateAppDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityStep2Binding.inflate(layoutInflater)
        setContentView(binding.root)

        // Runs on every onCreate, so the rate dialog reappears whenever the activity is recreated,
        // for example after rotation.
        initRateAppDialog()
        binding.back.setOnClickListener { onBackPressed() }
        binding.about.setOnClickListener { startActivity(Intent(this, AboutModActivity::class.java)) }
        binding.policy.setOnClickListener { startActivity(Intent(this, PolicyActivity::class.java)) }
        binding.go.setOnClickListener { showNextScreen(Intent(this, Step3Activity::class.java)) }

        // Must come after inflation, because initNative is handed binding.nativeTemplate.
        initAds()
    }


    private fun initRateAppDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            .setMessage(R.string.rate_app_dialog_message)
            .setNegativeButton(
                getString(R.string.rate_app_dialog_neg_button)
            ) { dialog,  _ -> dialog.cancel() }
            .setPositiveButton(
                getString(R.string.rate_app_dialog_pos_button)
            ) { _, _ -> rateApp() }
        builder.create()
        // Keeping the dialog returned by show() is what gives onDestroy the visible instance to
        // dismiss.
        rateAppDialog = builder.show()
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog window from outliving the activity;
        // the ?. skips this when no dialog was shown.
        rateAppDialog?.dismiss()
        super.onDestroy()
    }


    private fun rateApp() {
        val appPackageName = packageName
        // Tries the market: scheme first; if no installed app handles it, the
        // ActivityNotFoundException branch opens the web store page for the same package id.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }

    private fun initAds() {
        AdsProvider.initInterstitial(this)
        AdsProvider.initNative(
            this,
            {
                // When the callback runs after this activity is destroyed, the object it receives
                // is destroyed instead of being kept.
                if (isDestroyed) {
                    it.destroy()
                }
            },
            binding.nativeTemplate,
            null
        )
    }

    /**
     * The next screen is started on both paths; only the interstitial is conditional.
     */
    private fun showNextScreen(nextIntent: Intent) {
        showLoadingLayout()
        if (AdsProvider.isInterstitialLoaded()) {
            startActivity(nextIntent)
            AdsProvider.showInterstitial(this)
            hideLoadingLayout()
        } else {
            // Give the interstitial a few seconds to load before moving on
            lifecycleScope.launch(Dispatchers.Main) {
                AdsProvider.loadInterstitial(this@Step2Activity)
                // Example: if no ad is ready when go is tapped, the user waits 3000 ms, then Step3
                // opens, and the ad shows only if loading finished within those 3 s. Because this
                // runs in lifecycleScope, destroying the activity during the wait cancels it and
                // the next screen is not started.
                delay(3000L)
                startActivity(nextIntent)
                if (AdsProvider.isInterstitialLoaded()) {
                    AdsProvider.showInterstitial(this@Step2Activity)
                }
                hideLoadingLayout()
            }
        }
    }


    /**
     * Paired with hideLoadingLayout, which each path of showNextScreen calls once the next screen
     * has been started.
     */
    private fun showLoadingLayout() {
        binding.loadingLayout.visibility = View.VISIBLE
        binding.mainLayout.isEnabled = false
    }


    private fun hideLoadingLayout() {
        binding.loadingLayout.visibility = View.GONE
        binding.mainLayout.isEnabled = true
    }
}
