/*
 * Serves as the entry screen that moves the user on to Step1Activity, showing an interstitial ad
 * on the way. Tapping go shows a loading overlay. If an interstitial is already loaded, the next
 * screen starts and the ad shows at once. Otherwise a load is requested and the screen waits three
 * seconds. The next screen then starts either way, and the ad shows only if it loaded in the
 * meantime.
 */
package com.drarodex.belucky.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.drarodex.belucky.ads.AdsProvider
import com.drarodex.belucky.databinding.ActivityMainBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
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

        binding.go.setOnClickListener {
            showNextScreen(Intent(this, Step1Activity::class.java))
        }

        initAds()
    }

    private fun initAds() {
        // The interstitial is set up here in onCreate, so a load can already be under way before
        // the first tap.
        AdsProvider.initInterstitial(this)
        AdsProvider.initNative(
            activity = this,
            adUnitId = null,
            onNativeAdInitialized = { if (isDestroyed) it.destroy() },
            container = binding.nativeTemplate
        )
    }

    private fun showNextScreen(intent: Intent){
        showLoadingLayout()

        if(AdsProvider.isInterstitialLoaded()){
            // The next activity starts before the ad is shown, so navigation never depends on the
            // ad.
            startActivity(intent)
            AdsProvider.showInterstitial(this)
            hideLoadingLayout()
        }else{
            // For example, if the load finishes within the 3000 ms wait, Step1 starts and the ad
            // shows. If not, Step1 starts with no ad. The coroutine is cancelled if the activity
            // is destroyed during the wait.
            lifecycleScope.launch(Dispatchers.Main) {
                AdsProvider.loadInterstitial(this@MainActivity)
                delay(3000)

                startActivity(intent)
                if(AdsProvider.isInterstitialLoaded())
                    AdsProvider.showInterstitial(this@MainActivity)

                hideLoadingLayout()
            }
        }
    }

    private fun showLoadingLayout(){
        binding.loadingLayout.visibility = View.VISIBLE
        binding.mainLayout.isEnabled = false
    }

    private fun hideLoadingLayout(){
        binding.loadingLayout.visibility = View.GONE
        binding.mainLayout.isEnabled = true
    }
}
