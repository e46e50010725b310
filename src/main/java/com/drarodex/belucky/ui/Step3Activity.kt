/*
 * Third step of the flow: it wires back, about and policy buttons and a go button that opens
 * Step4Activity, and sets up a native ad through AdsProvider. It also contains the loading-overlay
 * and interstitial routine used in Step2: cover the screen, then either start the screen and show
 * a ready interstitial, or request one, wait three seconds and show it only if it loaded.
 */
package com.drarodex.belucky.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.drarodex.belucky.ads.AdsProvider
import com.drarodex.belucky.databinding.ActivityStep3Binding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Step3Activity : AppCompatActivity() {

    private lateinit var binding: ActivityStep3Binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityStep3Binding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.back.setOnClickListener { onBackPressed() }
        binding.about.setOnClickListener { startActivity(Intent(this, AboutModActivity::class.java)) }
        binding.policy.setOnClickListener { startActivity(Intent(this, PolicyActivity::class.java)) }
        // Go opens Step4 directly, with no loading overlay and no interstitial.
        binding.go.setOnClickListener { startActivity(Intent(this, Step4Activity::class.java)) }

        initAds()
    }


    /**
     * Only the native ad is set up here; no initInterstitial call is made on this screen.
     */
    private fun initAds() {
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


    private fun showNextScreen(nextIntent: Intent) {
        showLoadingLayout()
        if (AdsProvider.isInterstitialLoaded()) {
            startActivity(nextIntent)
            AdsProvider.showInterstitial(this)
            hideLoadingLayout()
        } else {
            // Give the interstitial a few seconds to load before moving on
            lifecycleScope.launch(Dispatchers.Main) {
                AdsProvider.loadInterstitial(this@Step3Activity)
                // Example: with no ad ready, the user sees the overlay for 3000 ms; cancellation
                // through lifecycleScope stops this if the activity is destroyed first.
                delay(3000L)
                startActivity(nextIntent)
                if (AdsProvider.isInterstitialLoaded()) {
                    AdsProvider.showInterstitial(this@Step3Activity)
                }
                hideLoadingLayout()
            }
        }
    }


    private fun showLoadingLayout() {
        binding.loadingLayout.visibility = View.VISIBLE
        binding.mainLayout.isEnabled = false
    }


    /**
     * Restores the main layout; every completed path of showNextScreen ends here.
     */
    private fun hideLoadingLayout() {
        binding.loadingLayout.visibility = View.GONE
        binding.mainLayout.isEnabled = true
    }
}
