/*
 * Shows the first step screen, whose buttons go back, open the about or policy screens, or start
 * the second step, and fills a native ad slot. showNextScreen opens a given screen together with
 * an interstitial ad, and a loading overlay shows while it works. If an ad is already loaded, it
 * is shown at once. Otherwise one is requested, and after three seconds it is shown only if it has
 * loaded by then.
 */
package com.drarodex.belucky.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.drarodex.belucky.ads.AdsProvider
import com.drarodex.belucky.databinding.ActivityStep1Binding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Step1Activity : AppCompatActivity() {

    private lateinit var binding: ActivityStep1Binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStep1Binding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.back.setOnClickListener { onBackPressed() }
        binding.about.setOnClickListener {
            startActivity(Intent(this, AboutModActivity::class.java))
        }
        binding.policy.setOnClickListener {
            startActivity(Intent(this, PolicyActivity::class.java))
        }

        binding.go.setOnClickListener {
            startActivity(Intent(this, Step2Activity::class.java))
        }

        initAds()
    }

    private fun initAds() {
        // A native ad that arrives after this activity is destroyed is destroyed right away.
        AdsProvider.initNative(this, { nativeAd ->
            if (isDestroyed) {
                nativeAd.destroy()
            }
        }, binding.nativeTemplate, null)
    }

    private fun showNextScreen(nextIntent: Intent) {
        showLoadingLayout()
        if (AdsProvider.isInterstitialLoaded()) {
            startActivity(nextIntent)
            AdsProvider.showInterstitial(this)
            hideLoadingLayout()
        } else {
            // The coroutine runs on the main thread inside lifecycleScope, so it is cancelled
            // along with the activity. The fixed delay gives the load request time before the
            // loaded check.
            lifecycleScope.launch(Dispatchers.Main) {
                AdsProvider.loadInterstitial(this@Step1Activity)
                delay(3000)
                startActivity(nextIntent)
                if (AdsProvider.isInterstitialLoaded()) {
                    AdsProvider.showInterstitial(this@Step1Activity)
                }
                hideLoadingLayout()
            }
        }
    }

    private fun showLoadingLayout() {
        binding.loadingLayout.visibility = View.VISIBLE
        // Marks mainLayout disabled while the overlay is visible. Both branches of showNextScreen
        // call hideLoadingLayout to undo this.
        binding.mainLayout.isEnabled = false
    }

    private fun hideLoadingLayout() {
        binding.loadingLayout.visibility = View.GONE
        binding.mainLayout.isEnabled = true
    }
}
