/*
 * Shows a rate-the-app screen whose buttons go back, open the about or policy screens, or send the
 * user to this app's store listing. onCreate inflates the binding and wires every click listener
 * before it sets up ads, because the native ad is placed into the binding's template view. The
 * store links are built from the runtime packageName, so they point at whatever id the app is
 * installed under.
 */
package com.drarodex.belucky.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.drarodex.belucky.ads.AdsProvider
import com.drarodex.belucky.databinding.ActivityRateappBinding

class RateAppActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRateappBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRateappBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.back.setOnClickListener { onBackPressed() }
        binding.about.setOnClickListener {
            startActivity(Intent(this, AboutModActivity::class.java))
        }
        binding.policy.setOnClickListener {
            startActivity(Intent(this, PolicyActivity::class.java))
        }

        binding.go.setOnClickListener {
            rateApp()
        }

        initAds()
    }

    private fun rateApp() {
        try {
            // Attempt to open the app's page in Google Play Store
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            // Fall back to the web page when no store app handles the market link
            startActivity(Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            ))
        }
    }

    private fun initAds() {
        AdsProvider.initInterstitial(this)

        // The callback gets the loaded native ad. If the ad arrives after this activity is
        // destroyed, it is destroyed at once rather than kept.
        AdsProvider.initNative(this, { nativeAd ->
            if (isDestroyed) {
                nativeAd.destroy()
            }
        }, binding.nativeTemplate, null)
    }
}
