// Stand-in for the Google Mobile Ads SDK's AdLoader, which is not served here: it loads native ads.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd

class AdLoader private constructor(
    private val context: Context,
    private val listener: NativeAd.OnNativeAdLoadedListener
) {

    fun loadAd(request: AdRequest) {
        answerLoad(context, object : AdLoadCallback<NativeAd>() {
            override fun onAdLoaded(ad: NativeAd) = listener.onNativeAdLoaded(ad)
        }) { NativeAd("Test ad") }
    }

    class Builder(private val context: Context, adUnitId: String) {
        private lateinit var listener: NativeAd.OnNativeAdLoadedListener

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { this.listener = listener }

        fun build() = AdLoader(context, listener)
    }
}
