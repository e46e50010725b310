/*
 * Shows a step screen whose buttons go back, open the about and policy screens, or continue to the
 * download screen. Continuing covers the screen with a loading layout, then opens the next screen
 * and shows an interstitial ad when one is ready, waiting three seconds for a load otherwise. A
 * native ad is requested into the layout's template at creation.
 */
package com.drarodex.belucky.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.drarodex.belucky.ads.AdsProvider
import com.drarodex.belucky.databinding.ActivityStep4Binding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Step4Activity : AppCompatActivity() {

    private lateinit var binding: ActivityStep4Binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityStep4Binding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.back.setOnClickListener { super.onBackPressed() }
        binding.about.setOnClickListener { startActivity(Intent(this, AboutModActivity::class.java)) }
        binding.policy.setOnClickListener { startActivity(Intent(this, PolicyActivity::class.java)) }
        binding.go.setOnClickListener { showNextScreen(Intent(this, DownloadActivity::class.java)) }

        initAds()
    }

    /**
     * Prepares the interstitial early so showNextScreen can find it already loaded; the native
     * callback destroys any ad that arrives after this activity is destroyed.
     */
    private fun initAds() {
        // Inter
        AdsProvider.initInterstitial(this)

        // Native
        AdsProvider.initNative(
            this,
            { nativeAd ->
                if (isDestroyed) nativeAd.destroy()
            },
            binding.nativeTemplate,
            null
        )
    }

    private fun showNextScreen(intent: Intent) {
        showLoadingLayout()

        if (AdsProvider.isInterstitialLoaded()) {
            startActivity(intent)
            AdsProvider.showInterstitial(this)

            hideLoadingLayout()
        } else {
            // lifecycleScope cancels this coroutine if the activity is destroyed during the delay,
            // so the next screen then never opens. For example, an ad that finishes loading after
            // 1 s is shown at the 3 s mark, while one still loading then is skipped.
            lifecycleScope.launch(Dispatchers.Main) {
                // Give the interstitial a short time to load before moving on
                AdsProvider.loadInterstitial(this@Step4Activity)
                delay(3000L)
                startActivity(intent)
                if (AdsProvider.isInterstitialLoaded()) {
                    AdsProvider.showInterstitial(this@Step4Activity)
                }

                hideLoadingLayout()
            }
        }
    }

    private fun showLoadingLayout() {
        binding.loadingLayout.visibility = View.VISIBLE
        binding.mainLayout.isEnabled = false
    }

    private fun hideLoadingLayout() {
        binding.loadingLayout.visibility = View.GONE
        binding.mainLayout.isEnabled = true
    }

}
