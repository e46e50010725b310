/*
 * Keeps at most one interstitial and one rewarded ad in the fields of a process-wide object, so
 * every screen shares the same two slots. The init calls start a load only when their slot is
 * empty, the load callback fills the slot, the is...Loaded calls report it, and each show call
 * empties it whether or not an ad was there, so the caller must load again afterwards. Native ads
 * are never held: each initNative call builds its own loader, which hands the ad to the callback
 * and then to the template. A failed rewarded load also records whether it was a network error, so
 * callers can tell no network apart from other failures.
 */
package com.drarodex.belucky.ads

import android.app.Activity
import android.content.Context
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Loads and shows the app's ads: a native ad on each screen, one interstitial between screens and
 * one rewarded ad that gates the download. A shown full-screen ad is used up.
 */
object AdsProvider {

    /**
     * The native id is used only when initNative gets a null adUnitId; the other two ids are the
     * only ones their loads use.
     */
    private const val NATIVE_AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110"
    private const val INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712"
    private const val REWARDED_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917"

    /**
     * Set only by a successful load and cleared only by showInterstitial; a failed load leaves it
     * as it was.
     */
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    /**
     * True only when the latest rewarded load failed with the network error code; it reads false
     * while a load is pending.
     */
    private var rewardedNetworkError = false

    fun initNative(
        activity: Activity,
        onNativeAdInitialized: (NativeAd) -> Unit,
        container: TemplateView,
        adUnitId: String?
    ) {
        // Each call starts a fresh request and keeps nothing here, so the ad lives only in the
        // callback and the template.
        AdLoader.Builder(activity, adUnitId ?: NATIVE_AD_UNIT_ID)
            .forNativeAd { nativeAd ->
                onNativeAdInitialized(nativeAd)
                container.setNativeAd(nativeAd)
            }
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    fun initInterstitial(activity: Activity) {
        // A held ad is kept rather than replaced, so calling this on every screen does not throw
        // away a ready ad.
        if (interstitialAd == null) loadInterstitial(activity)
    }

    /**
     * Unlike initInterstitial this always requests, and on success the new ad replaces any held
     * one.
     */
    fun loadInterstitial(activity: Activity) {
        InterstitialAd.load(activity, INTERSTITIAL_AD_UNIT_ID, AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }
            })
    }

    fun isInterstitialLoaded() = interstitialAd != null

    fun showInterstitial(activity: Activity) {
        interstitialAd?.show(activity)
        // Cleared even when nothing was held, so isInterstitialLoaded is false right after this
        // until a new load answers.
        interstitialAd = null
    }

    fun initRewarded(context: Context) {
        if (rewardedAd == null) loadRewarded(context)
    }

    fun loadRewarded(context: Context) {
        // Reset before the request, so an error left by an earlier load is not reported while this
        // one is pending.
        rewardedNetworkError = false
        RewardedAd.load(context, REWARDED_AD_UNIT_ID, AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    // Any other error code leaves the flag false; the held ad is untouched either
                    // way.
                    rewardedNetworkError = error.code == AdRequest.ERROR_CODE_NETWORK_ERROR
                }
            })
    }

    fun isRewardedLoaded() = rewardedAd != null

    fun isRewardedNetworkError() = rewardedNetworkError

    fun showRewarded(activity: Activity, listener: OnUserEarnedRewardListener) {
        rewardedAd?.show(activity, listener)
        // As with the interstitial, the slot is emptied at once; the reward arrives through
        // listener, and reloading is up to the caller.
        rewardedAd = null
    }
}
