/*
 * Holds one app-open ad behind two flags: isLoadingAd keeps loads from overlapping, and
 * isShowingAd turns away a second show while one is on screen. onCreate starts the first load
 * right after initializing the SDK. Every shown ad ends in onAdGone, which clears the ad, calls
 * the listener and requests the next one, so from then on the app tries to keep one ad ready.
 */
package com.drarodex.belucky.application

import android.app.Activity
import android.app.Application
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Starts the Mobile Ads SDK and keeps one app-open ad ready for the splash screen to show.
 */
class App : Application() {

    private var appOpenAd: AppOpenAd? = null
    private var isLoadingAd = false
    private var isShowingAd = false

    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this)
        loadAd()
    }

    private fun loadAd() {
        // Returns when a load is pending or an ad is held, so any number of calls starts at most
        // one request.
        if (isLoadingAd || appOpenAd != null) return

        isLoadingAd = true
        AppOpenAd.load(this, APP_OPEN_AD_UNIT_ID, AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    isLoadingAd = false
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    // Only the flag is cleared; there is no retry, and the next showAdIfAvailable
                    // call starts another load.
                    isLoadingAd = false
                }
            })
    }

    /**
     * Shows the loaded app-open ad and calls the listener once it is gone; without one, calls it
     * at once. Either way the next ad starts loading.
     */
    fun showAdIfAvailable(activity: Activity, listener: OnShowAdCompleteListener) {
        // A call made while an ad is on screen is dropped, and its listener is never called.
        if (isShowingAd) return

        val ad = appOpenAd
        if (ad == null) {
            listener.onShowAdComplete()
            loadAd()
            return
        }

        // Both a dismissal and a failed show end in onAdGone, so the listener runs after the ad
        // either way.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = onAdGone(listener)

            override fun onAdFailedToShowFullScreenContent(error: AdError) = onAdGone(listener)
        }
        isShowingAd = true
        ad.show(activity)
    }

    /**
     * The ad and the flag are cleared before the listener runs, so a listener that calls
     * showAdIfAvailable again finds no ad, is called back at once and starts a load.
     */
    private fun onAdGone(listener: OnShowAdCompleteListener) {
        appOpenAd = null
        isShowingAd = false
        listener.onShowAdComplete()
        loadAd()
    }

    interface OnShowAdCompleteListener {
        fun onShowAdComplete()
    }

    companion object {
        private const val APP_OPEN_AD_UNIT_ID = "ca-app-pub-3940256099942544/9257395921"
    }
}
